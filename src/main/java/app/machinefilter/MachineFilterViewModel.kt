/*
 * Drives the machine filter screen. setInput stores the contract's input and must run before
 * updateScreen, or the list is empty. updateScreen fills the inherited LiveData: texts, button
 * mode, a loading flag and one group of list items marked as selected or not. It also publishes
 * the low-battery flag. When the view hands the edited groups back to updateGroups, the selected
 * items are mapped back to Job values and sent through outputEvent along with the current
 * low-battery flag.
 */
package app.machinefilter

import androidx.lifecycle.MutableLiveData
import i18n.normalize
import app.jobs.Job
import app.machines3.EmptyGroup
import app.machines3.ExpandableGroup
import app.mapping.toListItem
import app.util.SingleLiveEvent
import multipleoptions.ButtonMode
import multipleoptions.MultipleOptionsViewModel

class MachineFilterViewModel : MultipleOptionsViewModel() {

    val outputEvent = SingleLiveEvent<MachineFilterOutputDataContainer>()
    val filterEnabledLiveData = MutableLiveData<Boolean>()

    private var machineVehicleTypeItems = listOf<Job>()
    private var selectedMachineVehicleTypeItems = listOf<Job>()

    private var isLowBatteryFilterEnabled: Boolean = false



    /**
     * A null input, or a null selected list, leaves empty lists and a low-battery flag of false.
     */
    fun setInput(input: MachineFilterInputDataContainer?) {
        machineVehicleTypeItems = input?.machineVehicleTypeItems ?: listOf()
        selectedMachineVehicleTypeItems = input?.selectedMachineVehicleTypeItems ?: listOf()
        isLowBatteryFilterEnabled = input?.isLowBatteryFilterEnabled ?: false
    }

    /**
     * The value is only stored here; it is sent out with the next updateGroups call.
     */
    fun setLowBatteryFilterEnabled(isEnabled: Boolean) {
        isLowBatteryFilterEnabled = isEnabled
    }

    override fun onButtonClicked() {
        // NOP
    }

    override fun onGroupClicked(optionItemsGroup: ExpandableGroup) {
        // NOP
    }

    override fun refresh() {
        // NOP
    }

    override fun updateGroups(optionItemsGroupsList: List<ExpandableGroup>) {
        val newSelectedJobItems = mutableListOf<Job>()

        optionItemsGroupsList.forEach { group ->
            group.items?.forEach { item ->
                if (item.isSelected) {
                    // An item's position is matched against the Job's vehicleType.value. For
                    // example, a selected item at position 3 picks the first Job whose vehicle
                    // type value is 3. Items with no matching Job are dropped. If nothing is
                    // selected, an empty list is still sent out.
                    val selectedJob = machineVehicleTypeItems.find { job -> job.vehicleType.value == item.position }
                    selectedJob?.let {
                        newSelectedJobItems.add(it)
                    }
                }
            }
        }

        outputEvent.value = MachineFilterOutputDataContainer(
                newSelectedJobItems,
                isLowBatteryFilterEnabled
        )
    }

    fun updateScreen() {
        messageLiveData.value = normalize("filters")
        descriptionLiveData.value = normalize("apply")
        buttonModeLiveData.value = ButtonMode.selectDeselectButton
        loadingLiveData.value = true

        val listITems = machineVehicleTypeItems.map { job ->
            val isSelected = selectedMachineVehicleTypeItems.any { selectedJob -> selectedJob.vehicleType == job.vehicleType }
            job.toListItem(isSelected)
        }

        groupsLiveData.value = listOf(EmptyGroup().apply { items = listITems } )

        filterEnabledLiveData.value = isLowBatteryFilterEnabled
    }


}
