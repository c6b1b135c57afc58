/*
 * Drives a paged, filterable and searchable list of fleet machines for one screen, publishing
 * state through LiveData fields and one-shot events. Every load goes through loadMachines, which
 * builds composite filter groups from the selected machine ids, the search keyword and the chosen
 * filter items, requests a page starting at the current list size, and on the main thread appends
 * it in handleResult or reports the failure in handleError. The machines list, hasMorePages and
 * loading are shared by first loads, reloads and paging. A reload swaps in an empty list and
 * requests offset 0, while paging keeps the list and asks for the next offset. The status
 * preselection depends on setSelectedMachines running before the first onScreenShown, because
 * initFilterGroups reads the selected ids only when it first builds the groups.
 */
package app.fleet

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.analytics.AnalyticsApi
import app.fleet.repository.FleetRepository
import app.fleet2.Company2
import app.fleet2.DecommissionStatus
import app.fleet2.FilterField
import app.fleet2.FilterOperator
import app.fleet2.VehicleState
import app.machines3.MachineGroup
import app.machines3.MachineGroupType
import app.machines3.NoDataStateDataContainer
import app.machines3.getGroupTypeLabel
import app.myfleet.MyFleetMachineDetailsInputDataContainer
import app.myfleetnavigation.MyFleetMachinesListInputDataContainer
import app.util.SingleLiveEvent
import adapters.createItem
import adapters.toServiceItem
import filters.FilterGroup
import filters.FilterItem
import machines.FleetMachine
import model.DescriptionInfo
import model.FleetManager
import model.ItemPage
import model.ManufacturerInfo
import model.ModelInfo
import model.OperationalDetailsHolder
import model.OperationalStatusHolder
import model.OperationalStatusInfo
import model.OwnerCompanyInfo
import model.RealOwnerCompanyInfo
import model.VehicleTypeInfo
import java.util.concurrent.TimeUnit
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FleetMachinesViewModel : ViewModel(), KoinComponent {

    /**
     * Both dependencies are resolved lazily by Koin on first access.
     */
    private val machineRepository: FleetRepository by inject()
    private val analytics: AnalyticsApi by inject()

    /**
     * loadingLiveData drives the full loader for reloads, while loadingEvent signals the paging
     * loader: true while a further page loads, false once no pages remain or a load fails.
     */
    val loadingLiveData = MutableLiveData<Boolean>()
    val loadingEvent = SingleLiveEvent<Boolean>()
    val filtersActiveLiveData = MutableLiveData<Boolean>()
    val refreshingLiveData = MutableLiveData<Boolean>()
    val emptyStateLiveData = MutableLiveData<NoDataStateDataContainer>()
    val machinesLiveData = MutableLiveData<List<FleetMachine>>()
    val resetEvent = SingleLiveEvent<Void>()
    val filterGroupsEvent = SingleLiveEvent<List<MachineGroup>>()
    val machineSelectedEvent = SingleLiveEvent<MyFleetMachineDetailsInputDataContainer>()
    val errorEvent = SingleLiveEvent<Throwable>()

    private var searchKeyword = ""
    /**
     * A reload replaces this list rather than clearing it, so a list already posted to
     * machinesLiveData is not emptied; paging appends to the same object and posts it again.
     */
    private var machines: MutableList<FleetMachine> = ArrayList()
    private var hasMorePages = true
    /**
     * Used both as the request limit and in handleResult's short-page check.
     */
    private val pageSize = 30
    private var totalCount = 0
    private var filterGroups: List<MachineGroup> = listOf()
    private var firstLoad = true
    /**
     * Set through setSelectedMachines; when non-empty every request is limited to these ids, and
     * no status filter is preselected.
     */
    private var selectedMachineIds: List<Int> = listOf()
    /**
     * Stops loadMoreMachines from starting a second page request while one is running.
     */
    private var loading = false
    /**
     * Holds the single in-flight list request so that a new load can dispose it.
     */
    private var machinesDisposable: Disposable? = null
    private var searchDisposable: Disposable? = null

    /**
     * Clears both loader signals so that neither spinner stays visible; hasMorePages is left as it
     * was, so a later loadMoreMachines can retry the same offset.
     */
    private fun handleError(throwable: Throwable) {
        loading = false
        loadingLiveData.value = false
        loadingEvent.value = false
        errorEvent.value = throwable
    }

    /**
     * For example, with totalCount 75: pages of 30 give sizes 30 and 60, which keep paging; the
     * third page adds 15, so the size reaches 75 and 15 is under 30, which ends paging.
     */
    private fun handleResult(machineList: ItemPage) {
        loading = false
        loadingLiveData.value = false
        totalCount = machineList.totalCount
        machines.addAll(machineList.items)
        // Runs before the paging check because it reads only the list, the filters and the
        // keyword.
        updateEmptyState()

        // check if there is more to load: list contains all or number of items is smaller than the page size
        if (machines.size >= totalCount || machineList.items.size < pageSize) {
            hasMorePages = false
            loadingEvent.value = false
        }
        machinesLiveData.value = machines
    }

    /**
     * Builds the default groups only when none exist, so groups handed in through setFilterGroups
     * are never overwritten on later screen shows.
     */
    private fun initFilterGroups() {
        if (filterGroups.isEmpty()) {
            val list = ArrayList<MachineGroup>()
            list.add(MachineGroup(MachineGroupType.ownerCompany))
            list.add(MachineGroup(MachineGroupType.company))

            val operationalStatusFilterGroup = MachineGroup(MachineGroupType.vehicleStatus)
            val operationalStatusOperational = OperationalStatusHolder()
            operationalStatusOperational.operationalStatus = VehicleState.operational
            val operationalStatusNonOperational = OperationalStatusHolder()
            operationalStatusNonOperational.operationalStatus = VehicleState.nonOperational
            val operationalStatusIdle = OperationalStatusHolder()
            // The third status item carries the oldVehicle state.
            operationalStatusIdle.operationalStatus = VehicleState.oldVehicle
            val operationalStatusDamaged = OperationalDetailsHolder()
            operationalStatusDamaged.operationalStatusDetails = DecommissionStatus.damaged
            val operationalStatusInspectionDrivingBan = OperationalDetailsHolder()
            operationalStatusInspectionDrivingBan.operationalStatusDetails =
                DecommissionStatus.inspectionDrivingBan
            val operationalStatusDecommissioned = OperationalDetailsHolder()
            operationalStatusDecommissioned.operationalStatusDetails =
                DecommissionStatus.decommissioned
            val operationalStatusDeregistered = OperationalDetailsHolder()
            operationalStatusDeregistered.operationalStatusDetails =
                DecommissionStatus.deregistered

            // These two items are kept in variables so that the same instances can be preselected
            // as children below.
            val operationalItem = operationalStatusOperational.toServiceItem(false)
            val nonOperationalItem = operationalStatusNonOperational.toServiceItem(false)
            operationalStatusFilterGroup.items =
                listOf(
                    operationalItem,
                    nonOperationalItem,
                    operationalStatusIdle.toServiceItem(false),
                    operationalStatusDamaged.createItem(false),
                    operationalStatusInspectionDrivingBan.createItem(false),
                    operationalStatusDecommissioned.createItem(false),
                    operationalStatusDeregistered.createItem(false)
                )
            // When specific machines were chosen, no status is preselected, so the status filter
            // does not narrow that selection.
            if (selectedMachineIds.isEmpty()) {
                // no machine chosen from machine selection
                // preselect operational and non operational
                operationalStatusFilterGroup.children =
                    listOf(operationalItem, nonOperationalItem)
            }
            list.add(operationalStatusFilterGroup)

            list.add(MachineGroup(MachineGroupType.deviceStatus))

            list.add(MachineGroup(MachineGroupType.fleetManager))
            list.add(MachineGroup(MachineGroupType.vehicleType))
            list.add(MachineGroup(MachineGroupType.manufacturer))
            list.add(MachineGroup(MachineGroupType.model))
            list.add(MachineGroup(MachineGroupType.realOwnerCompany))
            list.add(MachineGroup(MachineGroupType.machineDescription))

            filterGroups = list
        }
    }

    /**
     * A group counts as active when it has any selected children; the search keyword and the
     * selected machine ids are not considered.
     */
    private fun hasActiveFilters(): Boolean {
        filterGroups.forEach {
            if (it.children.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * With reload, the new empty list makes the requested offset 0; without it the offset is the
     * current size, for example 60 after two pages of 30. reloadMachines passes showLoader false
     * to skip the full loader.
     */
    private fun loadMachines(showLoader: Boolean = true, reload: Boolean = true) {
        if (reload) {
            // clear the existing list before reload
            machines = ArrayList()
            hasMorePages = true
            if (showLoader) {
                loadingLiveData.value = true
            }
        } else {
            loadingEvent.value = true
        }
        loading = true

        // Disposing the previous request keeps a late response from appending to a list that a
        // newer load has replaced.
        machinesDisposable?.dispose()
        machinesDisposable = machineRepository.getReportList(machines.size, pageSize, buildFilterRequests())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { fleetMachinesListResult ->
                    trackFilters()
                    // Analytics are logged on every successful response, including paged ones,
                    // before the page is applied.
                    handleResult(fleetMachinesListResult)
                },
                { error ->
                    handleError(error)
                }
            )
    }

    /**
     * Returns groups in a fixed order: selected machine ids, then the search keyword, then one
     * group per user filter group with children, then a single group for all collected
     * decommission details. The local filterGroups shadows the field, which is read through
     * this.filterGroups.
     */
    private fun buildFilterRequests(): List<FilterGroup> {
        val filterGroups = ArrayList<FilterGroup>()
        val selectedStatusDetails = ArrayList<DecommissionStatus>()
        if (selectedMachineIds.isNotEmpty()) {
            val filters = ArrayList<FilterItem>()
            selectedMachineIds.forEach {
                filters.add(FilterItem(FilterField.machineId.value, it, FilterField.machineId.getFilterDataType(), FilterField.machineId.getFilterFunctionType()))
            }
            // Holds one item for each selected id.
            filterGroups.add(FilterGroup(null, null, null, FilterOperator.composite, filters))
        }
        // The same keyword is sent against the registration number and the description inside one
        // composite group.
        if (searchKeyword.isNotEmpty()) {
            val items = ArrayList<FilterItem>()
            items.add(
                FilterItem(
                    FilterField.registrationNumber.value,
                    searchKeyword,
                    FilterField.registrationNumber.getFilterDataType(),
                    FilterField.registrationNumber.getFilterFunctionType()
                )
            )
            items.add(
                FilterItem(
                    FilterField.machineDescription.value,
                    searchKeyword,
                    FilterField.machineDescription.getFilterDataType(),
                    FilterField.machineDescription.getFilterFunctionType()
                )
            )
            filterGroups.add(FilterGroup(null, null, null, FilterOperator.composite, items))
        }
        this.filterGroups.forEach { group ->
            if (group.children.isNotEmpty()) {
                val filters = ArrayList<FilterItem>()
                group.children.forEach {
                    // Both when expressions are exhaustive over MachineGroupType, so adding a
                    // group type needs a mapping in each.
                    val filterField = when (group.groupType) {
                        MachineGroupType.manufacturer -> FilterField.manufacturer
                        MachineGroupType.model -> FilterField.model
                        MachineGroupType.vehicleType -> FilterField.vehicleType
                        MachineGroupType.vehicleStatus -> FilterField.vehicleStatus
                        MachineGroupType.machineDescription -> FilterField.machineDescription
                        MachineGroupType.fleetManager -> FilterField.fleetManagerId
                        MachineGroupType.deviceStatus -> FilterField.deviceStatus
                        MachineGroupType.company -> FilterField.companyId
                        MachineGroupType.ownerCompany -> FilterField.ownerCompany
                        MachineGroupType.realOwnerCompany -> FilterField.realOwnerCompany
                    }
                    // A child whose data is not of the expected type casts to null and adds no
                    // filter item.
                    val filterData = when (group.groupType) {
                        MachineGroupType.manufacturer -> (it.data as? ManufacturerInfo)?.manufacturer
                        MachineGroupType.model -> (it.data as? ModelInfo)?.model
                        MachineGroupType.vehicleType -> (it.data as? VehicleTypeInfo)?.vehicleType?.filterValue
                        MachineGroupType.vehicleStatus -> {
                            val statusHolder = it.data as? OperationalStatusHolder
                            if (statusHolder != null) {
                                statusHolder.operationalStatus.value
                            } else {
                                // filter details should be collected all together
                                (it.data as? OperationalDetailsHolder)?.let { detailsHolder ->
                                    selectedStatusDetails.add(detailsHolder.operationalStatusDetails)
                                }
                                // Detail items return null here, so a status group holding only
                                // details adds an empty composite group; the details are sent
                                // later in their own group.
                                null
                            }
                        }
                        MachineGroupType.machineDescription -> (it.data as? DescriptionInfo)?.description
                        MachineGroupType.fleetManager -> (it.data as? FleetManager)?.fleetManagerId
                        MachineGroupType.deviceStatus -> (it.data as? OperationalStatusInfo)?.operationalStatus?.value
                        MachineGroupType.company -> (it.data as? Company2)?.companyId
                        MachineGroupType.ownerCompany -> (it.data as? OwnerCompanyInfo)?.ownerCompany
                        MachineGroupType.realOwnerCompany -> (it.data as? RealOwnerCompanyInfo)?.realOwnerCompany
                    }
                    if (filterData != null) {
                        filters.add(
                            FilterItem(
                                filterField.value,
                                filterData,
                                filterField.getFilterDataType(),
                                filterField.getFilterFunctionType()
                            )
                        )
                    }
                }
                // The group is added even when none of its children produced a filter item.
                filterGroups.add(FilterGroup(null, null, null, FilterOperator.composite, filters))
            }
        }

        // here we process the details filters
        if (selectedStatusDetails.isNotEmpty()) {
            val filters = ArrayList<FilterItem>()
            selectedStatusDetails.forEach {
                // Each decommission detail maps to its own boolean field sent with true;
                // unspecified gives a null value and adds nothing. For example, damaged plus
                // deregistered give one group with IsDamaged true and IsDeregistered true.
                val filterField = when (it) {
                    DecommissionStatus.damaged -> FilterField.vehicleStatusDetailsIsDamaged
                    DecommissionStatus.decommissioned -> FilterField.vehicleStatusDetailsIsDecommissioned
                    DecommissionStatus.inspectionDrivingBan -> FilterField.vehicleStatusDetailsIsInspectionDrivingBan
                    DecommissionStatus.deregistered -> FilterField.vehicleStatusDetailsIsDeregistered
                    DecommissionStatus.unspecified -> FilterField.vehicleStatus
                }
                val filterValue = when (it) {
                    DecommissionStatus.damaged,
                    DecommissionStatus.decommissioned,
                    DecommissionStatus.inspectionDrivingBan,
                    DecommissionStatus.deregistered -> true
                    DecommissionStatus.unspecified -> {
                        null
                    }
                }
                filterValue?.let { value ->
                    filters.add(
                        FilterItem(
                            filterField.value,
                            value,
                            filterField.getFilterDataType(),
                            filterField.getFilterFunctionType()
                        )
                    )
                }
            }
            filterGroups.add(FilterGroup(null, null, null, FilterOperator.composite, filters))
        }
        return filterGroups
    }

    /**
     * Logs a search event when a keyword is set, and a filter event listing the labels of the
     * groups that have children, joined with ", ".
     */
    private fun trackFilters() {
        if (searchKeyword.isNotEmpty()) {
            analytics.logEvent(
                "FleetSearchApplied",
                object : HashMap<String, String>() {
                    init {
                        put("FleetSearchKeyword", searchKeyword)
                    }
                }
            )
        }
        if (filterGroups.isNotEmpty()) {
            val s = ArrayList<String>()
            filterGroups.forEach { group ->
                if (group.children.isNotEmpty()) {
                    // The status group is reported only when it contains oldVehicle or a
                    // decommission detail, so the default operational and nonOperational
                    // preselection alone is not logged.
                    if (group.groupType == MachineGroupType.vehicleStatus) {
                        var containsDetails = false
                        group.children.forEach {
                            val operationalStatusHolder = it.data as? OperationalStatusHolder
                            val operationalDetailsHolder = it.data as? OperationalDetailsHolder
                            when {
                                operationalStatusHolder != null -> {
                                    when (operationalStatusHolder.operationalStatus) {
                                        VehicleState.oldVehicle -> {
                                            containsDetails = true
                                        }
                                        else -> Unit
                                    }
                                }
                                operationalDetailsHolder != null -> {
                                    when (operationalDetailsHolder.operationalStatusDetails) {
                                        DecommissionStatus.damaged,
                                        DecommissionStatus.decommissioned,
                                        DecommissionStatus.inspectionDrivingBan,
                                        DecommissionStatus.deregistered -> containsDetails = true
                                        else -> Unit
                                    }
                                }
                            }
                        }
                        if (containsDetails) {
                            s.add(group.groupType.getGroupTypeLabel())
                        }
                    } else {
                        s.add(group.groupType.getGroupTypeLabel())
                    }
                }
            }

            val result = s.joinToString(", ")
            // Empty when no group qualified, in which case no filter event is sent.
            if (result.isNotEmpty()) {
                analytics.logEvent(
                    "FleetFilterApplied",
                    object : HashMap<String, String>() {
                        init {
                            put("FleetFilterGroups", result)
                        }
                    }
                )
            }
        }
    }

    private fun updateEmptyState() {
        if (machines.isEmpty()) {
            // The second flag tells the empty view whether filters or a search could be the cause;
            // selected machine ids are not included.
            val emptyInput = NoDataStateDataContainer(true, hasActiveFilters() || searchKeyword.isNotEmpty())
            emptyStateLiveData.value = emptyInput
        } else {
            val emptyInput = NoDataStateDataContainer(false)
            emptyStateLiveData.value = emptyInput
        }
    }

    /**
     * Each call disposes the pending timer, so only the last keyword within 700 ms triggers
     * loadMachines, which reads searchKeyword when the timer fires. The result is moved to the
     * main thread because loadMachines sets LiveData values, and setValue must run on the main
     * thread.
     */
    private fun scheduleSearch() {
        searchDisposable?.dispose()
        // debounce the search input before reloading
        searchDisposable = Single.timer(700, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ ->
                loadMachines()
            }
    }

    private fun updateFiltersActive() {
        filtersActiveLiveData.value = hasActiveFilters()
    }

    fun publishFilterGroups() {
        filterGroupsEvent.value = this.filterGroups
    }

    fun startRefresh() {
        refreshingLiveData.value = true
    }

    /**
     * Drops the search keyword and reloads from offset 0 with the full loader, keeping the filter
     * groups.
     */
    fun refresh() {
        refreshingLiveData.value = false
        searchKeyword = ""
        loadMachines(true, true)
    }

    /**
     * Reloads on the first show, or later when the list is empty, for example after a failed or
     * empty load; otherwise the kept list is shown again.
     */
    fun onScreenShown() {
        initFilterGroups()
        updateFiltersActive()
        if (firstLoad || machines.isEmpty()) {
            loadMachines()
        }
        firstLoad = false
    }

    /**
     * Builds a new list in which the entry with the same machineId is replaced; an unknown id
     * leaves the contents unchanged, though the list is still reposted.
     */
    fun updateMachine(machine: FleetMachine) {
        val updatedMachines = ArrayList<FleetMachine>()
        machines.forEach {
            if (it.machineId == machine.machineId) {
                updatedMachines.add(machine)
            } else {
                updatedMachines.add(it)
            }
        }
        machines = updatedMachines
        machinesLiveData.value = machines
    }

    fun reloadMachines() {
        loadMachines(false, true)
    }

    /**
     * Skipped while a request is running or after handleResult found the last page.
     */
    fun loadMoreMachines() {
        if (!loading && hasMorePages) {
            loadMachines(false, false)
        }
    }

    /**
     * Disposes both pending requests so that no result reaches LiveData after the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        machinesDisposable?.dispose()
        searchDisposable?.dispose()
    }

    /**
     * Keywords shorter than 2 characters are stored but do not start a search; the next load of
     * any kind includes whatever keyword is stored, even a short one.
     */
    fun setSearchKeyword(searchKeyword: String) {
        this.searchKeyword = searchKeyword
        if (searchKeyword.length >= 2) {
            scheduleSearch()
        }
    }

    fun onMachineClick(machine: FleetMachine) {
        machineSelectedEvent.value = MyFleetMachineDetailsInputDataContainer(machine.machineId)
    }

    /**
     * Replaces the groups and reloads from offset 0; because the list is no longer empty,
     * initFilterGroups will not rebuild the defaults.
     */
    fun setFilterGroups(fleetBrinoRelGroupsList: List<MachineGroup>) {
        this.filterGroups = fleetBrinoRelGroupsList
        updateFiltersActive()
        loadMachines(true, true)
    }

    fun setSelectedMachines(input: MyFleetMachinesListInputDataContainer?) {
        // A null input or a null id list means no machine restriction.
        selectedMachineIds = input?.machineIdsList ?: listOf()
    }
}
