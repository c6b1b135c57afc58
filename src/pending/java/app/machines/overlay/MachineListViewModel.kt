/*
 * Backs a map overlay of machines: fetchItems loads machines, keeps those that
 * filterWithCoordinates returns and rebuilds the list of vehicle types found among them, and
 * allItems then narrows that cache by selected types, the optional low-battery flag and the search
 * keyword. Filter state lives in filterItems and filterActive, which onFilterChanged and
 * setFilterActive change and publishListState reports back. Taps go through showItem, which routes
 * tools, assets and other machines to different events. Several base-class hooks are left empty
 * here.
 */
package app.machines.overlay

import android.location.Location
import androidx.lifecycle.MutableLiveData
import app.access.UserAccess
import app.analytics.AnalyticsApi
import app.device.Device
import app.fleet2.MachineWithPosition
import app.fleet2.MenuItem2
import app.fleet2.VehicleCategory
import app.i18n.normalize
import app.machinefilter.MachineFilterInput
import app.machinefilter.MachineFilterOutput
import app.machines4.MachineFilters
import app.machines4.MachineSearchField
import app.map.MapDrawableItem
import app.mapoverlay2.MapViewModel
import app.mapping.ModuleMappers
import app.mapping.getDeviceTypeKey
import app.mapping.toMapMarker
import app.repository.MachineApi
import app.util.SingleLiveEvent
import app.vehicletypes.MachineVehicleTypeItem
import io.reactivex.Single
import org.koin.core.component.inject
import tools.ToolDetailsInputDataContainer
import tools.ToolDetailsOutputDataContainer

class MachineListViewModel : MapViewModel() {

    private val localStore by inject<MachineApi>()
    private val toolsRepository by inject<UserAccess>()
    private val machineRepository by inject<MachineFilters>()
    private val batteryChecker by inject<AnalyticsApi>()

    /**
     * Machines from the most recent load, already filtered by filterWithCoordinates; allItems and
     * findItemByIndex read only this cache.
     */
    private var machines: List<MachineWithPosition> = emptyList()
    /**
     * Null means no selection has been made yet; an empty list selects no types, so allItems
     * returns nothing.
     */
    private var filterItems: List<MachineVehicleTypeItem>? = null
    private var filterActive: Boolean = false
    /**
     * Every distinct vehicle type in the last load, rebuilt on each fetch.
     */
    private var visibleItems2: List<MachineVehicleTypeItem> = emptyList()

    private val currentItems: List<MachineVehicleTypeItem>
        get() = visibleItems2

    // Falls back to all available vehicle types while no filter selection exists
    private val activeItems: List<MachineVehicleTypeItem>
        get() = filterItems ?: visibleItems2

    val machineSelectEvents = SingleLiveEvent<MachineWithPosition>()
    val toolSelectEvents = SingleLiveEvent<ToolDetailsInputDataContainer>()
    val lowBatteryEvents = SingleLiveEvent<Device>()
    val listStateEvents = SingleLiveEvent<MachineFilterInput>()
    val loadingState = MutableLiveData<Boolean>()

    override fun setItems(mapDrawableItemsList: List<MapDrawableItem>) {
        // no-op
    }

    /**
     * Matches machineId against the index; if several machines share an id, the last one wins.
     */
    override fun findItemByIndex(index: Int?): MapDrawableItem? =
        machines.lastOrNull { it.machineId == index }?.let(::toMapMarker)

    override fun setLoading(loading: Boolean) {
        // no-op
    }

    override fun onError(error: Throwable) {
        // no-op
    }

    private fun publishLowBatteryHowToFix(device: Device) {
        val params = HashMap<String, String>()
        // An unknown device type is logged as an empty string instead of being left out.
        params["FenviLinComUnitType"] = getDeviceTypeKey(device) ?: ""
        params["FenviLinModule"] = ModuleMappers.toModuleName(MenuItem2.operation)
        batteryChecker.logUserClick("FenviLinHowToFix", params)
    }

    private fun refreshEmptyState() {
        // True when the selection differs in size from all types or the low-battery flag is set.
        // For example, 2 of 3 types selected with the flag off gives true, and 3 of 3 with the
        // flag off gives false.
        loadingState.value = visibleItems2.size != activeItems.size || filterActive
    }

    // One item per distinct vehicle type among the loaded machines
    private fun buildItems(): List<MachineVehicleTypeItem> {
        // Keeps types in order of first appearance and skips machines with no type. For example,
        // [tool, asset, tool, null] gives [tool, asset].
        val result = mutableListOf<MachineVehicleTypeItem>()

        for (machine in machines) {
            val vehicleType = machine.vehicleType ?: continue
            if (result.none { it.vehicleType == vehicleType }) {
                result += MachineVehicleTypeItem().apply { this.vehicleType = vehicleType }
            }
        }

        return result
    }


    override fun fetchItems(location: Location?): Single<List<MapDrawableItem>> {
        return localStore.drivers
            .flatMap { machines ->
                val filtered = machineRepository
                    .filterWithCoordinates(machines)
                this.machines = filtered

                visibleItems2 = buildItems()
                // Only the first load seeds the selection with all types, so later reloads keep
                // the user's choice.
                if (filterItems == null) {
                    filterItems = visibleItems2
                }

                Single.just(filtered.map(::toMapMarker))
            }
    }


    fun publishListState() {
        listStateEvents.value = MachineFilterInput(
            allVehicleTypeItems = currentItems,
            selectedVehicleTypeItems = activeItems,
            lowBatteryEnabled = filterActive
        )
    }


    /**
     * Machines without a device do nothing; otherwise the click is logged before the device event
     * is emitted.
     */
    fun onMachineSelected(machine: MachineWithPosition) {
        machine.device?.let { device ->
            publishLowBatteryHowToFix(device)
            lowBatteryEvents.value = device
        }
    }


    fun reloadData() {
        requestLocation()
    }

    override fun showItem(mapDrawableItem: MapDrawableItem) {
        val machine = mapDrawableItem.tag as? MachineWithPosition

        when {
            // Assets and untagged items are ignored. The tool check comes before the history
            // permission, so tools open even for users who cannot view history.
            machine == null || machine.vehicleType == VehicleCategory.asset -> return

            machine.vehicleType == VehicleCategory.tool -> {
                // Edit mode depends on whether the user has the myTools module.
                val isInEditMode = toolsRepository.hasModule(MenuItem2.myTools)
                toolSelectEvents.value = ToolDetailsInputDataContainer(
                    machine.machineId,
                    null,
                    isInEditMode,
                    false,
                    MenuItem2.operation
                )
            }

            toolsRepository.canViewVehicleHistory() ->
                machineSelectEvents.value = machine
        }
    }

    fun onToolDetailsOutput(toolDetailsOutputDataContainer: ToolDetailsOutputDataContainer) {
        // Only the first matching outcome is handled. A deletion clears the selection instead of
        // republishing the overlay.
        when {
            toolDetailsOutputDataContainer.isToolDeleted() -> {
                clearSelectionState()
                requestLocation()
            }

            toolDetailsOutputDataContainer.isToolAssignmentStateUpdated() -> {
                publishOverlayContainer()
                requestLocation()
            }

            toolDetailsOutputDataContainer.isToolsUpdated() -> {
                publishOverlayContainer()
                requestLocation()
            }
        }
    }

    fun onFilterChanged(output: MachineFilterOutput?) {
        // A null output resets the selection to null, so activeItems falls back to all types, and
        // it also switches the flag off. State is updated before the refresh and publish so both
        // see the new values.
        filterItems = output?.selectedMachineVehicleTypeItems
        filterActive = output?.isLowBatteryFilterEnabled() ?: false
        clearSelectionState()
        refreshEmptyState()
        publishItems(refreshBottomSheet = true)
    }

    fun setFilterActive(active: Boolean) {
        // Updates only the state flag and does not republish map items.
        filterActive = active
        refreshEmptyState()
    }

    override fun resetMapState() {
        super.resetMapState()
        // Runs after the base reset and sets the search placeholder text.
        searchTextLiveData.value = normalize("machine_regnumber_name_search_placeholder")
    }

    override val allItems: List<MapDrawableItem>
        get() {
            var filtered = machines
            val selectedVehicleTypes = activeItems.map { it.vehicleType }

            // Filters once per selected type and concatenates the results, so the output is
            // grouped in selection order.
            filtered = selectedVehicleTypes
                .flatMap { vehicleType -> machineRepository.filterByVehicleType(filtered, vehicleType) }

            if (filterActive) {
                // With the flag on, only machines that filterWithValidPosition accepts remain.
                filtered = machineRepository.filterWithValidPosition(filtered)
            }

            // The keyword is matched against description and registration number only.
            return machineRepository
                .filterByQuery(
                    filtered,
                    searchKeyword,
                    listOf(MachineSearchField.machineDescription, MachineSearchField.registrationNumber)
                )
                .map(::toMapMarker)
        }
}
