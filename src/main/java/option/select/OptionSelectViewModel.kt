package option.select

import app.fleet2.MachineSelection
import app.i18n.normalize
import app.machines3.SelectableItem
import app.machines3.SelectedUnitHolder
import app.mapping.toListItem
import app.notificationsettings.MachineNotificationOptionsDataContainer
import app.selectoption.SelectOptionViewModel
import app.util.SingleLiveEvent

class OptionSelectViewModel : SelectOptionViewModel() {

    // region Public fields

    val options = SingleLiveEvent<SelectedUnitHolder>()

    // endregion

    // region Private fields

    private var optionsList: List<SelectedUnitHolder> = emptyList()
    private var selectionType: MachineSelection = MachineSelection.unspecified

    // endregion

    // region Public methods

    fun setOptionsData(optionsContainer: MachineNotificationOptionsDataContainer?) {
        // A null container gives an empty list and an unspecified type, so showOptions then shows
        // no items.
        optionsList = optionsContainer?.notificationOptionItemsList ?: emptyList()
        selectionType = optionsContainer?.notificationOptionType ?: MachineSelection.unspecified
    }

    // endregion

    // region Overridden methods

    override fun loadData() {
        // No implementation
    }

    override fun onRefresh() {
        // No implementation
    }

    override fun onConfirm() {
        // No implementation
    }

    fun showOptions() {
        refreshing.value = true

        // Show a label regarding the action to do
        toastMessage.value = normalize("notification_settings_select_option")

        // Show the contents / hide the empty label
        emptyVisible.value = false

        // Always enable the footer
        footerVisible.value = true

        // Fill the options
        optionItems.value = optionsList.map {
            // An item is checked only when its unit equals the stored selection type.
            it.toListItem(it.unit == selectionType)
        }
    }

    override fun onSearchChanged(searchKeyword: String) {
        // No implementation
    }

    override fun onOptionClick(optionItem: SelectableItem) {
        // Options are matched by unit value, not list index. first throws NoSuchElementException
        // when no unit value equals the position.
        val selected = optionsList.first { it.unit.value == optionItem.position }

        options.value = selected
    }

    // endregion
}
