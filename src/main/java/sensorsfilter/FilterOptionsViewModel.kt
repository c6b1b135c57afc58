/*
 * Shows a list of sensors as selectable options and reports which ones the user picked.
 * setFilterData must run before updateFilters, because updateFilters builds a single group from
 * the stored sensors. It marks as selected the sensors whose IDs appear in the stored selection.
 * updateGroups then maps the checked items back to sensors and emits them once on filteredItems.
 */
package sensorsfilter

import app.fleet2.MachineWithPosition
import app.fleet2.SensorValue
import app.i18n.normalize
import app.machines3.EmptyGroup
import app.machines3.ExpandableGroup
import app.mapping.nameSummary
import app.mapping.toItem
import app.util.SingleLiveEvent
import multipleoptions.ButtonMode
import multipleoptions.MultipleOptionsViewModel
import temperature2.TemperatureSensorsFilterInputDataContainer

class FilterOptionsViewModel : MultipleOptionsViewModel() {

    val filteredItems = SingleLiveEvent<List<SensorValue>>()

    private var allItems: List<SensorValue> = emptyList()
    private var selectedItems: List<SensorValue> = emptyList()
    private var activeFilter: MachineWithPosition? = null

    override fun onButtonClicked() {}

    override fun refresh() {}

    override fun onGroupClicked(optionItemsGroup: ExpandableGroup) {}

    override fun updateGroups(optionItemsGroupsList: List<ExpandableGroup>) {
        val selectedFilters = mutableListOf<SensorValue>()
        optionItemsGroupsList.forEach { group ->
            group.items.orEmpty().forEach { item ->
                if (item.isSelected) {
                    // An item's position is matched against sensor IDs. Checked items that match
                    // no sensor are dropped, and only the first match is added.
                    allItems.find { value -> value.sensorId == item.position }?.let {
                        selectedFilters.add(it)
                    }
                }
            }
        }

        filteredItems.value = selectedFilters
    }

    fun updateFilters() {
        // Falls back to the normalized "filters" label when no machine is set.
        messageLiveData.value = activeFilter?.nameSummary ?: "filters".normalize()
        descriptionLiveData.value = "apply".normalize()
        buttonModeLiveData.value = ButtonMode.selectDeselectButton
        loadingLiveData.value = true
        // With all sensors [A, B] and selected [B], A is built unselected and B selected.
        val items = allItems.map { sensor ->
            sensor.toItem(selectedItems.any { it.sensorId == sensor.sensorId })
        }
        val successGroup = EmptyGroup().apply {
            this.items = items
        }

        
        groupsLiveData.value = listOf(successGroup)
    }

    fun setFilterData(input: TemperatureSensorsFilterInputDataContainer?) {
        // Null input clears the machine and empties both sensor lists.
        activeFilter = input?.temperatureMachine
        allItems = input?.sensorsList.orEmpty()
        selectedItems = input?.selectedSensorsList.orEmpty()
    }


}
