/*
 * Drives a multiple-options screen for choosing which vehicle property groups are shown, backed by
 * SettingsStorage. bindFilterView fills the shared title, message and button LiveData, reloads the
 * groups from storage into filterGroups and publishes them. While editing, each
 * MachineControlItem's isChecked holds the pending choice and isEnabled holds the stored one.
 * resetFilters copies stored values to pending, and updateGroups copies pending values back before
 * saving filterGroups and firing applyEvent. The description toggles between the hide and show
 * texts depending on whether any item is selected.
 */
package fleet.filter

import app.i18n.normalize
import app.machines3.ExpandableGroup
import app.machines3.MachineControlItem
import app.machines3.VehicleInfoGroup
import app.push.token.SettingsStorage
import app.util.SingleLiveEvent
import multipleoptions.ButtonMode
import multipleoptions.MultipleOptionsViewModel
import org.koin.core.component.inject

class FleetFilterViewModel : MultipleOptionsViewModel() {

    val applyEvent = SingleLiveEvent<Void>()
    private val filterRepository: SettingsStorage by inject()
    private var filterGroups: List<VehicleInfoGroup> = emptyList()


    private fun resetFilters() {
        // Reading from storage again discards unsaved edits; every group starts expanded.
        filterGroups = filterRepository.getSettingsGroups()
        filterGroups.forEach {
            it.isExpanded = true
            it.items.orEmpty().forEach { item ->
                (item as? MachineControlItem)?.let { control ->
                    control.isChecked = control.isEnabled
                }
            }
        }
    }

    /**
     * True when at least one item in any group has isSelected set; null item lists count as empty.
     */
    private fun hasActiveFilters(): Boolean =
        filterGroups.any { item ->
            item.items.orEmpty().any {
                it.isSelected
            }
        }

    private fun updateVisibilityLabel() {
        if (hasActiveFilters()) {
            descriptionLiveData.value =
                normalize("my_fleet_overview_details_filter_hide_vehicle_properties")
        } else {
            descriptionLiveData.value =
                normalize("my_fleet_overview_details_filter_show_vehicle_properties")
        }
    }

    public override fun refresh() {
        //Not need to refresh. Filter view is ready to use.
    }

    /**
     * Refreshes the label after a button click, so it follows the new selection state.
     */
    override fun onButtonClicked() {
        updateVisibilityLabel()
    }

    override fun updateGroups(optionItemsGroupsList: List<ExpandableGroup>) {
        optionItemsGroupsList.forEach {
            it.items.orEmpty().forEach { item ->
                (item as? MachineControlItem)?.let { control ->
                    control.isEnabled = control.isChecked
                }
            }
        }
        // Saves a new mutable list built from filterGroups.
        filterRepository.setFleetMachinePropertiesGroups(filterGroups.toMutableList())
        applyEvent.clearValue()
    }

    override fun onGroupClicked(optionItemsGroup: ExpandableGroup) {
        //Not used, set any group you need to be clickable
    }

    fun bindFilterView() {
        messageLiveData.value =
            normalize("my_fleet_overview_details_filter_title")
        titleLiveData.value =
            normalize("my_fleet_overview_details_filter_description")
        descriptionLiveData.value =
            normalize("my_fleet_overview_details_filter_hide_vehicle_properties")
        buttonModeLiveData.value = ButtonMode.clearButton
        loadingLiveData.value = true
        selectAllLiveData.value = true
        resetFilters()
        groupsLiveData.value = filterGroups
        updateVisibilityLabel()
    }

}
