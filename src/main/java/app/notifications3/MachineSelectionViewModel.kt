/*
 * Builds a one-group checklist of machines for notification settings and turns the user's ticks
 * back into Machine objects. Call setMachines before buildSelectionItems, because the item list
 * and the pre-ticked state both come from the two lists it stores. updateGroups then publishes the
 * chosen machines through the event that getSelectedMachines returns.
 */
package app.notifications3

import app.fleet2.Machine
import app.i18n.normalize
import app.machines3.EmptyGroup
import app.machines3.ExpandableGroup
import app.mapping.toVehicleItem
import app.notificationsettings.NotificationSettingsMachinesDataContainer
import app.util.SingleLiveEvent
import multipleoptions.ButtonMode
import multipleoptions.MultipleOptionsViewModel

class MachineSelectionViewModel : MultipleOptionsViewModel() {

    private val selectedMachinesLiveData = SingleLiveEvent<List<Machine>>()

    private var allMachines = emptyList<Machine>()
    private var checkedMachines = emptyList<Machine>()

    fun buildSelectionItems() {
        messageLiveData.setValue("notification_settings_selected_machines".normalize())
        descriptionLiveData.setValue("apply".normalize())
        buttonModeLiveData.setValue(ButtonMode.selectDeselectButton)
        loadingLiveData.setValue(true)
        selectAllLiveData.setValue(true)
        // A machine starts ticked when any checked machine has the same machineId. For example,
        // all ids [1, 2, 3] with checked [2] give three items, and only the second is selected.
        val selectableItems = allMachines.map { machine ->
            val selected = checkedMachines.any { it.machineId == machine.machineId }
            machine.toVehicleItem(selected)
        }
        val group = EmptyGroup()
        group.items = selectableItems
        groupsLiveData.setValue(listOf(group))
    }

    override fun refresh() {}

    override fun onGroupClicked(optionItemsGroup: ExpandableGroup) {}

    override fun onButtonClicked() {}

    override fun updateGroups(optionItemsGroupsList: List<ExpandableGroup>) {
        val selectedMachines = mutableListOf<Machine>()
        optionItemsGroupsList.forEach { group ->
            val items = group.items.orEmpty()
            // Each ticked item maps to the first machine whose machineId equals the item's
            // position. An item with no match is dropped, and an empty group list publishes an
            // empty selection.
            items.filter { it.isSelected }.forEach { selectedItem ->
                allMachines
                    .firstOrNull { it.machineId == selectedItem.position }
                    ?.let(selectedMachines::add)
            }
        }
        selectedMachinesLiveData.setValue(selectedMachines)
    }

    fun setMachines(container: NotificationSettingsMachinesDataContainer?) {
        allMachines = container?.machinesList.orEmpty()
        checkedMachines = container?.selectedMachinesList.orEmpty()
    }

    fun getSelectedMachines() = selectedMachinesLiveData
}
