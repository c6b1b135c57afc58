/*
 * Loads trip summaries for a date range from an injected source and turns them into a searchable,
 * filterable list for the fleet manager screen. Each load keeps the raw list, rebuilds one group
 * per vehicle category and then derives the visible list. The search keyword, the selected
 * categories and a valid-position flag narrow that list, which is then sorted by name. Results,
 * loading state, navigation requests and selections go out through LiveData and single events. The
 * selected categories stay null until the first successful load, which defaults them to all
 * groups.
 */
package app.fleet.machine

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.device.Device
import app.di.VehicleOverviewType
import app.fleet2.MenuItem2
import app.fleet2.Machine
import app.fleet2.TripSummary
import app.fleet2.VehicleCategory
import app.jobs.Job
import app.i18n.endOfMonth
import app.i18n.startOfMonth
import app.machinefilter.MachineFilterInputDataContainer
import app.machinefilter.MachineFilterOutputDataContainer
import app.machines4.MachineFilters
import app.machines4.MachineSearchField
import app.machines4.MachineSorter
import app.mapping.toModuleName
import app.mapping.getDeviceTypeKey
import app.trips4.JournalTripsSource
import app.trips5.OpenUserRequest
import app.util.SingleLiveEvent
import app.analytics.AnalyticsApi
import api.error.ApiErrorCode
import com.tortevio.unified.api.errorshandling.ApiException
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FleetManagerViewModel(
    machineSelectionEnabled: Boolean,
    expanded: Boolean,
    detailNavigationEnabled: Boolean,
    getVehicleOverviewUseCaseType: VehicleOverviewType,
    moduleType: MenuItem2
) : ViewModel(), KoinComponent {
    private val moduleType: MenuItem2 = moduleType
    private val machineSelectionEnabled: Boolean
    private val machineRepository by inject<AnalyticsApi>()
    /**
     * The qualifier built from the overview type picks which JournalTripsSource binding Koin
     * supplies; the lazy inject resolves it on first use in loadOverview.
     */
    private val overviewUseCase by inject<JournalTripsSource>(qualifier = named(getVehicleOverviewUseCaseType.value))
    private val brinoRel by inject<MachineFilters>()
    private val machineSorter by inject<MachineSorter>()
    private val singleSelectionLive = MutableLiveData<Boolean>()
    private val expandedLive = MutableLiveData<Boolean>()
    private val detailNavigationEnabled: Boolean
    /**
     * Holds the running load, so each new load can dispose the previous one and onCleared can
     * dispose the last one.
     */
    private var overviewSubscription: Disposable? = null
    private val machinesLive = MutableLiveData<List<TripSummary>>()
    private val loadingLive = MutableLiveData<Boolean>()
    private val filterSheetVisibleLive = MutableLiveData<Boolean>()
    private val errorEvent = SingleLiveEvent<Throwable>()
    private val detailNavigationEvent = SingleLiveEvent<OpenUserRequest>()
    private val deviceSelectedEvent = SingleLiveEvent<Device>()
    private val filterResultEvent = SingleLiveEvent<MachineFilterInputDataContainer>()
    private val selectedIndexEvent = SingleLiveEvent<Int>()
    private val lastUpdatedEvent = SingleLiveEvent<Date>()
    private val refreshCompleteEvent = SingleLiveEvent<Void>()
    private val emptyStateEvent = SingleLiveEvent<Void>()
    private val networkErrorEvent = SingleLiveEvent<Void>()
    private val hasChangesLive = MutableLiveData<Boolean>()
    /**
     * Unfiltered result of the last load; refreshMachineList derives machinesLive from it every
     * time.
     */
    private var machines: List<TripSummary> = emptyList()
    /**
     * Null until the first load; applyFilter with null input sets it back to null, and
     * getActiveFilters then falls back to all groups.
     */
    private var filterSelections: List<Job>? = null
    /**
     * Passed to filterMachines as includeValidPositionOnly and set from the filter's low battery
     * switch.
     */
    private var filterApplied = false
    private var searchKeyword: String = ""
    private var groups: List<Job> = emptyList()
    private var startDate: Date = Date().startOfMonth()
    private var endDate: Date = Date().endOfMonth()

    /**
     * LiveData values are set directly, so the view model has to be created on the main thread.
     */
    init {
        this.machineSelectionEnabled = machineSelectionEnabled
        this.detailNavigationEnabled = detailNavigationEnabled
        this.singleSelectionLive.value = machineSelectionEnabled
        this.expandedLive.value = expanded
    }

    private fun postMachineIndex(machine: Machine) {
        selectedIndexEvent.value = machine.machineId
    }

    private fun updateChangedFlag() {
        // Only counts are compared: with 3 groups, a 2-item selection gives true, while a null
        // selection uses all 3 groups and gives true only when filterApplied is set.
        hasChangesLive.value = groups.size != getActiveFilters().size || filterApplied
    }

    private fun notifyError(error: Throwable) {
        handleError(error)
    }

    private fun notifyMachines(machines: List<TripSummary>) {
        handleMachines(machines)
    }

    private fun createGroup(vehicleCategory: VehicleCategory): Job {
        return Job(vehicleCategory)
    }

    /**
     * Builds one Job per distinct non-null vehicleType in first-seen order, for example types A,
     * null, B, A give groups A and B.
     */
    private fun buildGroups(): List<Job> {
        val result = mutableListOf<Job>()
        for (machine in machines) {
            val vehicleCategory = machine.vehicleType ?: continue
            if (!containsGroup(vehicleCategory, result)) {
                result.add(createGroup(vehicleCategory))
            }
        }
        return result
    }

    /**
     * Order of steps: keyword search over description and registration number, then category
     * filter, then the optional valid-position filter, then sort by name.
     */
    private fun refreshMachineList() {
        val query = searchKeyword
        val searchFields = listOf(
            MachineSearchField.machineDescription,
            MachineSearchField.registrationNumber
        )
        val searched = brinoRel.filterByQuery(machines, query, searchFields)
        val filtered = filterMachines(searched, getActiveFilters(), filterApplied)
        machinesLive.value = machineSorter.sortByName(filtered)
    }

    private fun filterMachines(
        source: List<TripSummary>,
        groups: List<Job>,
        includeValidPositionOnly: Boolean
    ): List<TripSummary> {
        val output = mutableListOf<TripSummary>()
        // Per-group results are appended in group order, so groups A and B give A's matches
        // followed by B's; an empty selection gives an empty list.
        for (group in groups) {
            output += brinoRel.filterByVehicleType(source, group.vehicleType)
        }
        return if (includeValidPositionOnly) {
            brinoRel.filterWithValidPosition(output)
        } else {
            output
        }
    }

    private fun getGroups(): List<Job> = groups

    private fun getActiveFilters(): List<Job> = filterSelections ?: groups

    private fun containsGroup(vehicleCategory: VehicleCategory, list: List<Job>): Boolean {
        return list.count { group -> group.vehicleType == vehicleCategory } > 0
    }

    private fun loadOverview() {
        // Disposing first stops an earlier, slower response from overwriting the result of the new
        // range.
        overviewSubscription?.dispose()
        overviewSubscription = overviewUseCase
            .get(startDate, endDate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe({
                refreshCompleteEvent.clearValue()
                getLoadingLive().value = true
            })
            .doFinally({
                loadingLive.value = false
            })
            .subscribe(
                { machines -> notifyMachines(machines) },
                { error -> notifyError(error) }
            )
    }

    private fun trackLowBattery(device: Device) {
        // A device with no type key is logged with an empty string.
        val deviceTypeKey = device.getDeviceTypeKey() ?: ""
        val moduleName = moduleType.toModuleName()
        val params = LowBatteryParams(deviceTypeKey, moduleName)
        machineRepository.logUserClick("FenviLinHowToFix", params)
    }

    private fun handleError(error: Throwable) {
        // A no-internet ApiException also touches networkErrorEvent; every error, including that
        // one, is still posted to errorEvent.
        if (error is ApiException && error.errorCode == ApiErrorCode.NO_INTERNET_ACCESS) {
            networkErrorEvent.clearValue()
        }
        errorEvent.value = error
    }

    private fun handleMachines(machines: List<TripSummary>) {
        this.machines = machines
        // lastUpdatedEvent is stamped only for a non-empty result.
        if (machines.size > 0) {
            lastUpdatedEvent.value = Date()
        } else {
            emptyStateEvent.clearValue()
        }
        this.groups = buildGroups()
        // Only the first load fills the selection, so later loads keep the user's choice even if
        // the set of categories has changed.
        if (this.filterSelections == null) {
            this.filterSelections = this.groups
        }
        this.refreshMachineList()
    }

    fun reload() {
        loadOverview()
    }

    /**
     * Filters the already loaded list again without fetching.
     */
    fun setSearchKeyword(searchKeyword: String) {
        this.searchKeyword = searchKeyword
        refreshMachineList()
    }

    fun onMachineClicked(machine: Machine) {
        // Detail navigation wins when both flags are set; with neither set the click does nothing.
        // The request carries the current date range.
        if (this.detailNavigationEnabled) {
            val request = OpenUserRequest(machine, null, startDate, endDate)
            this.detailNavigationEvent.value = request
        } else if (this.machineSelectionEnabled) {
            this.postMachineIndex(machine)
        }
    }

    /**
     * A null input clears the selection to null, which falls back to all groups, and turns the
     * valid-position filter off.
     */
    fun applyFilter(input: MachineFilterOutputDataContainer?) {
        filterSelections = input?.selectedMachineVehicleTypeItems
        filterApplied = input?.isLowBatteryFilterEnabled ?: false
        updateChangedFlag()
        refreshMachineList()
    }

    /**
     * Only stores the flag; the list and the changed flag take it into account on their next
     * refresh.
     */
    fun setFilterApplied(applied: Boolean) {
        this.filterApplied = applied
    }

    fun getMachinesLive(): MutableLiveData<List<TripSummary>> = this.machinesLive
    fun getSelectedIndexEvent() = this.selectedIndexEvent
    fun getSingleSelectionLive() = this.singleSelectionLive
    fun getDeviceSelectedEvent() = this.deviceSelectedEvent
    fun getLastUpdatedEvent() = this.lastUpdatedEvent
    fun getRefreshCompleteEvent() = this.refreshCompleteEvent
    fun getFilterResultEvent() = this.filterResultEvent
    fun getDetailNavigationEvent() = detailNavigationEvent
    fun getErrorEvent() = this.errorEvent
    fun getNetworkErrorEvent() = networkErrorEvent
    fun getEmptyStateEvent() = this.emptyStateEvent
    fun getExpandedLive() = this.expandedLive
    fun getHasChangesLive() = this.hasChangesLive
    fun getLoadingLive() = loadingLive
    fun getFilterSheetVisibleLive() = filterSheetVisibleLive

    override fun onCleared() {
        super.onCleared()
        overviewSubscription?.dispose()
    }


    fun setDateRange(startDate: Date, endDate: Date) {
        this.startDate = startDate
        this.endDate = endDate
        loadOverview()
    }

    /**
     * Gives the filter sheet all groups, the current selection and the flag together.
     */
    fun publishFilterResult() {
        val groups = getGroups()
        val selected = getActiveFilters()
        filterResultEvent.value = MachineFilterInputDataContainer(groups, selected, filterApplied)
    }

    fun refreshOverview() = loadOverview()

    fun showFilterSheet() {
        filterSheetVisibleLive.value = true
    }

    fun hideFilterSheet() {
        filterSheetVisibleLive.value = false
    }

    /**
     * The changed flag is computed from the groups of the previous load, before the new data
     * arrives.
     */
    fun resetAndReload() {
        updateChangedFlag()
        loadOverview()
    }

    /**
     * A machine without a device triggers neither the analytics call nor the event; the click is
     * logged before the device is emitted.
     */
    fun onDeviceSelected(machine: Machine) {
        machine.device?.let { device ->
            trackLowBattery(device)
            deviceSelectedEvent.value = device
        }
    }

    fun selectMachineIndex(machine: Machine) {
        postMachineIndex(machine)
    }

    /**
     * Analytics parameter map holding the com unit type and the module name under two fixed keys.
     */
    class LowBatteryParams(comUnitType: String, module: String) : HashMap<String, String>() {
        init {
            this["FenviLinComUnitType"] = comUnitType
            this["FenviLinModule"] = module
        }
    }
}
