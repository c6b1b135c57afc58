/*
 * Runs a fuel type picker on top of SelectOptionViewModel. loadFuelTypes fills optionItems from
 * FuelTypeCatalog and marks the entry equal to selectedFuelType. A tapped option is mapped back to
 * its FuelType and posted through fuelTypeSelection. selectedFuelType has to be set before
 * loadFuelTypes for the mark to show, and onOptionClick relies on loadFuelTypes having filled
 * fuelTypes.
 */
package app.fueltype

import app.fleet2.FuelType
import app.i18n.normalize
import app.machines3.FuelTypeItem
import app.machines3.SelectableItem
import app.machines3.createStatusItem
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

    override fun onOptionClick(optionItem: SelectableItem) {

        // Matches the option's position against each FuelType value; first throws
        // NoSuchElementException when nothing matches, for example while fuelTypes is still empty.
        val item = fuelTypes.first { it.fuelType.value == optionItem.position }
        fuelTypeSelection.setValue(item.fuelType)

    }

//endregion

//region Public Methods

    fun loadFuelTypes() {
        footerVisible.setValue(true)
        toastMessage.setValue(normalize("install_select_fuel_type"))
        messageText.setValue(null)

        val catalog = FuelTypeCatalog()
        fuelTypes = catalog.getFuelTypes()

        // The selected flag is true only for the item whose fuelType equals selectedFuelType, so a
        // null selection marks none.
        val statusItems = fuelTypes.map { item ->
            createStatusItem(item, selectedFuelType == item.fuelType)
        }
        optionItems.setValue(statusItems)

    }

//endregion

}
