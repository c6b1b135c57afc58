/*
 * Drives a select option screen for choosing a car usage type. loadOptions fills the list from the
 * provider and marks the entry that matches selectedUsageType. A click then finds that option and
 * emits its type once through usageTypeEvent.
 */
package app.usage.type

import app.fleet2.CarUsageType
import app.i18n.normalize
import app.machines3.MachineTypeItem
import app.machines3.SelectableItem
import app.machines3.toQuickActionItem
import app.selectoption.SelectOptionViewModel
import app.util.SingleLiveEvent

class UsageTypeViewModel: SelectOptionViewModel() {
    private var options: List<MachineTypeItem> = listOf()

    val usageTypeEvent = SingleLiveEvent<CarUsageType>()

    var selectedUsageType: CarUsageType? = null

    override fun loadData() {
    }

    override fun onRefresh() {
    }

    override fun onConfirm() {
    }

    override fun onSearchChanged(searchKeyword: String) {
    }

    override fun onOptionClick(optionItem: SelectableItem) {
        // Each option is matched by comparing its type's value with the clicked item's position.
        // first throws if nothing matches, so loadOptions must run before any click arrives.
        options.first { it.machineType.value == optionItem.position }.let {
            usageTypeEvent.value = it.machineType
        }
    }

    fun loadOptions() {
        footerVisible.value = true
        toastMessage.value = "machine_usage_type".normalize()
        messageText.value = null

        options = UsageTypeProvider().getOptions()

        optionItems.value = options.map { it.toQuickActionItem(selectedUsageType == it.machineType) }
    }
}
