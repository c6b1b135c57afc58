package app.fueltype

import app.fleet2.FuelType
import app.i18n.normalize
import app.machines3.FuelTypeItem
import app.machines3.SelectableItem
import app.machines3.StatusItemFactory
import app.selectoption.SelectOptionViewModel
import app.util.SingleLiveEvent

class FuelTypeViewModel : SelectOptionViewModel() {


//region Public Variables

    var selectedFuelType: FuelType? = null
    val fuelTypeSelection = SingleLiveEvent<FuelType>()

    private var fuelTypes: List<FuelTypeItem> = emptyList()

    override fun onRefresh() {
        // nothing to do
    }

    override fun onSearchChanged(searchKeyword: String) {
        //nothing to do
    }

//endregion

//region Data

    override fun loadData() {

    }

    override fun onConfirm() {

    }

    override fun onOptionChecked(optionItem: SelectableItem) {

        // Option position must equal the FuelType value. first throws NoSuchElementException when
        // nothing matches, including before loadFuelTypes fills the list.
        val item = fuelTypes.first { it.fuelType.value == optionItem.position }
        fuelTypeSelection.n(item.fuelType)

    }

//endregion

//region Public Methods

    fun loadFuelTypes() {
        footerVisible.n(true)
        toastMessage.n(normalize("install_select_fuel_type"))
        messageText.n(null)

        val catalog = FuelTypeCatalog()
        // Kept so onOptionChecked can map a position back to its FuelType.
        fuelTypes = catalog.getFuelTypes()

        // Only the item equal to selectedFuelType is checked; null checks none.
        val statusItems = fuelTypes.map { item ->
            StatusItemFactory.createStatusItem(item, selectedFuelType == item.fuelType)
        }
        optionItems.n(statusItems)

    }

//endregion

}
