/*
 * Backs the tool filter option screen. It lists three filter types as selectable rows and tracks
 * the tapped one together with a low-battery switch. When loadData runs, it emits the choice as a
 * ToolFilterDataContainer through filterEvent. Calling restoreFromContainer before loadFilterState
 * lets the first rendered list show the restored selection, since refreshFilterOptions reads
 * selectedJaldaLor.
 */
package app.toolfilter

import androidx.lifecycle.MutableLiveData

import app.i18n.normalize
import app.mapping.toListItem
import app.selectoption.SelectOptionViewModel
import app.toolfilter.ToolFilterType
import app.util.SingleLiveEvent

import app.machines3.SelectableItem
import app.machines3.SelectedFilter

class ToolFilterViewModel : SelectOptionViewModel() {
    val filterEvent = SingleLiveEvent<ToolFilterDataContainer>()
    val lowBatteryFilterLiveData = MutableLiveData<Boolean>()

    private var selectedJaldaLor: ToolFilterType? = null
    private var filterOptions: List<SelectedFilter> = emptyList()

    fun loadFilterState() {
        toastMessage.setValue(normalize("filters"))
        messageText.setValue(normalize("apply"))
        footerVisible.setValue(true)
        buildFilterOptions()
        refreshFilterOptions()
    }

    fun restoreFromContainer(container: ToolFilterDataContainer?) {
        selectedJaldaLor = container?.jaldaLorType
        lowBatteryFilterLiveData.setValue(container?.isLowBatteryFilterEnabled ?: false)
    }

    private fun buildFilterOptions() {
        filterOptions = listOf(
            SelectedFilter().apply { filter = ToolFilterType.operational },
            SelectedFilter().apply { filter = ToolFilterType.outOfOrder },
            SelectedFilter().apply { filter = ToolFilterType.all }
        )
    }

    private fun refreshFilterOptions() {
        optionItems.setValue(
            filterOptions.map { item ->
                val selected = selectedJaldaLor?.value == item.filter.value
                item.toListItem(selected)
            }
        )
    }

    override fun onOptionClick(optionItem: SelectableItem) {
        // Picks the option whose ToolFilterType.value equals the tapped item's position, e.g.
        // position 2 selects outOfOrder; a position matching none of the three options clears the
        // selection to null.
        selectedJaldaLor = filterOptions.firstOrNull { it.filter.value == optionItem.position }?.filter
        refreshFilterOptions()
    }

    override fun onSearchChanged(searchKeyword: String) {}

    override fun loadData() {
        // With nothing selected the emitted filter falls back to operational, and a switch never
        // set counts as off.
        filterEvent.setValue(
            ToolFilterDataContainer(
                selectedJaldaLor ?: ToolFilterType.operational,
                lowBatteryFilterLiveData.getValue() ?: false
            )
        )
    }

    override fun onRefresh() {}

    fun setLowBatteryFilterEnabled(enabled: Boolean) {
        lowBatteryFilterLiveData.setValue(enabled)
    }

    override fun onConfirm() {

    }

}
