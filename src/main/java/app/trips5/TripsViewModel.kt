/*
 * Backs a trips-list screen for one vehicle and one date range: it holds the selected machine, the
 * range and a search keyword, loads trips through the injected TripsSource on an io thread, and
 * publishes the results through LiveData fields and one-shot events. Each load ends in
 * onTripsLoaded, which stores drivers, approval permissions and trips, then recomputes the visible
 * list, attest visibility, company state and approval availability. Attest, approve and unapprove
 * each follow the same path: a public handler posts a confirmation dialog, a separate call sends
 * the ReportApi request, and any result triggers a reload. initialize supplies the machine and
 * permission flags that later loads read; while machine is null, attest and approval stay hidden
 * and the three period requests return without calling the server. Every stream keeps its own
 * Disposable, which a new request of the same kind replaces, and onCleared disposes all of them.
 */
package app.trips5

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.access.UserAccess
import app.approval.ApproveStateUseCase
import app.di.TelbeNoType
import app.fleet2.ApprovalPermissions
import app.fleet2.CarUsageType
import app.fleet2.Machine
import app.fleet2.MonthlyReport
import app.i18n.endOfMonth
import app.i18n.getMonth
import app.i18n.getYear
import app.i18n.normalize
import app.i18n.startOfMonth
import app.journal.entity.Trip
import app.machines3.MachineGroup2
import app.machines3.NameType
import app.mapping.hasPositiveCount
import app.mapping.TripFormatting
import app.mapping.isCarBenefitType
import app.mapping.isVehicleEditable
import app.model3.MachineInfo
import app.model5.RentalSummary
import app.partnerstates.PeriodAction
import app.rentaltrip.navigation.RentalTripsListDataContainer
import app.trips.ReportApi
import trips2.MonthlyTripsBuilder
import trips2.SelectedTripsCollector
import trips2.SelectedTripsContainerData
import app.trips4.TripFilter
import app.trips4.TripFilterMode
import app.trips4.TripsSource
import app.trips4.GetFleetManagerTripsDataContainer
import app.tripdetails.TripDetailsInputDataContainer
import app.util.SingleLiveEvent
import approval2.ApproveStatusResolver
import attestation.AttestationStatus
import io.reactivex.disposables.Disposable
import trips.TripsListEditPeriodConfirmationDataContainer as TripsEditConfirmationData
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * initialTripsMode seeds tripsMode, getFleetManagerTripsUseCaseType names the Koin qualifier that
 * picks the TripsSource implementation, and rentalTripsAllowed is combined with
 * settings.isIntentionRequired to set rentalTripsEnabled.
 */
class TripsViewModel(
    initialTripsMode: NameType,
    getFleetManagerTripsUseCaseType: TelbeNoType,
    rentalTripsAllowed: Boolean
) : ViewModel(), KoinComponent {

    /**
     * Each stream has its own Disposable, so starting a new load or action cancels only the
     * earlier request of the same kind.
     */
    private var tripsDisposable: Disposable? = null
    private var attestDisposable: Disposable? = null
    private var approveDisposable: Disposable? = null
    private var unapproveDisposable: Disposable? = null

    private var machine: Machine? = null
    private var machineInfo: MachineInfo? = null
    private var companyStateAllowed = false
    private var approvePeriodAllowed = false

    /**
     * Koin's inject is lazy, so the named TripsSource is resolved on first use in loadTrips, not
     * at construction.
     */
    val tripSummaryUseCase: TripsSource by inject(named(getFleetManagerTripsUseCaseType.value))
    val tripStatisticsService: ReportApi by inject()
    val settings: UserAccess by inject()
    val tripFilter: TripFilter by inject()
    val tripGrouper: SelectedTripsCollector by inject()
    val tripSorter: MonthlyTripsBuilder by inject()
    val attestationService: ApproveStatusResolver by inject()
    val approvalPolicy: ApproveStateUseCase by inject()


    /**
     * Holds the loaded trips after the work-only filter but before the keyword search;
     * refreshTrips derives the shown items from it and replaceTripInList edits it.
     */
    private var trips: List<Trip> = listOf()
    private var renreDor: List<RentalSummary> = emptyList()
    private var approvalState: ApprovalPermissions = ApprovalPermissions()
    /**
     * Recomputed only when attest is visible; handleAttestRequest reads it to choose between the
     * dialog and jumping to another month.
     */
    private var attestationStatus: AttestationStatus  = AttestationStatus.unspecified
    /**
     * Set from outside through setApprovePeriodAction and read only by handlePeriodAction.
     */
    private var approvePeriodAction: PeriodAction = PeriodAction.noAction
    private var searchKeyword = ""
    /**
     * Defaults to the current month; initialize, setSelectedDate, applyRentalTripsListState and
     * setDateRange replace the range.
     */
    private var startDate: Date = Date().startOfMonth()
    private var endDate: Date = Date().endOfMonth()

    val tripItems = MutableLiveData<List<MachineGroup2>>()
    val tripCount = MutableLiveData<Int>()
    val filteredDrivers = MutableLiveData<List<RentalSummary>>()
    val companyTripsState = MutableLiveData<CompanyTripsState>()

    val tripsLoading = MutableLiveData<Boolean>()
    val attestLoading = SingleLiveEvent<Boolean>()
    val approveLoading = SingleLiveEvent<Boolean>()
    val unapproveLoading = SingleLiveEvent<Boolean>()
    val actionInProgress = MutableLiveData<Boolean>()

    val attestVisible = MutableLiveData<Boolean>()
    val companyStateAvailable = MutableLiveData<Boolean>()
    val canApprovePeriod = MutableLiveData<Boolean>()
    val tripsListState = MutableLiveData<SelectedTripsContainerData>()
    val errorEvent = SingleLiveEvent<Throwable>()
    val tripSelectedEvent = SingleLiveEvent<TripDetailsInputDataContainer>()
    val rentalTripsListEvent = SingleLiveEvent<RentalTripsListDataContainer>()
    val multipleDriversEvent = SingleLiveEvent<List<RentalSummary>>()
    val attestPeriodDialog = SingleLiveEvent<TripsEditConfirmationData>()
    val attestSuccessEvent = SingleLiveEvent<Void>()
    val approvePeriodDialog = SingleLiveEvent<TripsEditConfirmationData>()
    val approveSuccessEvent = SingleLiveEvent<Void>()
    val unapprovePeriodDialog = SingleLiveEvent<TripsEditConfirmationData>()
    val unapproveSuccessEvent = SingleLiveEvent<Void>()
    val previousNotAttestedEvent = SingleLiveEvent<Date>()
    val attestAllowedEvent = SingleLiveEvent<Void>()
    val alreadyAttestedEvent = SingleLiveEvent<Void>()
    val neverCommunicatedEvent = SingleLiveEvent<Void>()
    val notApprovedEvent = SingleLiveEvent<Void>()
    val previousNotApprovedEvent = SingleLiveEvent<Date>()
    val currentPeriodNotFinishedEvent = SingleLiveEvent<Void>()
    val unspecifiedStatusEvent = SingleLiveEvent<Void>()
    val overviewEnabled = MutableLiveData<Boolean>()
    val printEnabled = MutableLiveData<Boolean>()
    val exportEnabled = MutableLiveData<Boolean>()
    val filterEnabled = MutableLiveData<Boolean>()
    val searchEnabled = MutableLiveData<Boolean>()
    val rentalTripsEnabled = MutableLiveData<Boolean>()
    val driverFilterEnabled = MutableLiveData<Boolean>()
    val tripsMode = MutableLiveData<NameType>()
    val screenTitle = MutableLiveData<String>()
    val selectedDate = MutableLiveData<Date>()

    /**
     * Within this class, print, export, filter and driver-filter flags are set only here, so they
     * stay false unless changed from outside.
     */
    init {
        tripsMode.value = initialTripsMode
        overviewEnabled.value = settings.canMaskTripTimes()
        printEnabled.value = false
        exportEnabled.value = false
        filterEnabled.value = false
        searchEnabled.value = true
        rentalTripsEnabled.value = settings.isIntentionRequired && rentalTripsAllowed
        driverFilterEnabled.value = false
        filteredDrivers.value = emptyList()
    }

    private fun postTripsForDriver(rentalDriver: RentalSummary) {
        // A null driverId becomes -1 before the comparison. For example, driverId 7 with
        // settings.companyId 7 gives TripFilterMode.all; any other id, or a null companyId, gives
        // onlyWork.
        val filterMode = if (isDriverSelected(rentalDriver.driverId ?: -1)) TripFilterMode.all else TripFilterMode.onlyWork
        rentalTripsListEvent.value = RentalTripsListDataContainer(rentalDriver, filterMode, startDate, false, false)
    }

    private fun updateCompanyState() {
        // A null machine has a null type, so it also falls into the hidden branch.
        if (!companyStateAllowed || machine?.type != CarUsageType.company) {
            companyStateAvailable.value = false
            return
        }

        // The permissions are combined with an empty list, and only the resulting internalState is
        // passed to the screen.
        val representationState = approvalPolicy.combine(approvalState, emptyList())
        companyTripsState.value = CompanyTripsState(representationState.internalState)
        companyStateAvailable.value = true
    }

    /**
     * Drivers and approval state are stored first because the refresh and update calls below read
     * renreDor and approvalState. Trips are filtered before refreshTrips so the search runs
     * on the stored list.
     */
    private fun onTripsLoaded(tripsData: GetFleetManagerTripsDataContainer) {
        renreDor = tripsData.driversList
        approvalState = tripsData.approvePeriodState
        refreshFilteredDrivers()
        // Editable vehicles other than the session owner's only list work trips
        trips = machine?.let { if (it.isVehicleEditable() && !isSelectedVehicleDefault()) tripFilter.filterTrips(tripsData.tripsList, TripFilterMode.onlyWork) else tripsData.tripsList } ?: tripsData.tripsList
        refreshTrips()
        updateAttestationStatus()
        updateCompanyState()
        updateApproveAvailability()
    }

    private fun updateAttestationStatus() {
        // Attest stays hidden without a machine, without hasAccessToAttest, or for a vehicle that
        // is not a car-benefit type; only then is the status resolved.
        val machine = machine ?: run {
            attestVisible.value = false
            return
        }
        if (!approvalState.hasAccessToAttest || !machine.isCarBenefitType()) {
            attestVisible.value = false
            return
        }
        attestVisible.value = true
        attestationStatus = attestationService.resolveStatus(approvalState)
        // The two "previous" statuses post their date so the screen can offer that month. The
        // other six call clearValue on their matching event.
        when (attestationStatus) {
            AttestationStatus.unspecified -> unspecifiedStatusEvent.clearValue()
            AttestationStatus.neverCommunicated -> neverCommunicatedEvent.clearValue()
            AttestationStatus.currentPeriodNotFinished -> currentPeriodNotFinishedEvent.clearValue()
            AttestationStatus.notApproved -> notApprovedEvent.clearValue()
            AttestationStatus.alreadyAttested -> alreadyAttestedEvent.clearValue()
            AttestationStatus.attestAllowed -> attestAllowedEvent.clearValue()
            AttestationStatus.previousNotApproved -> previousNotApprovedEvent.value = attestationStatus.date
            AttestationStatus.previousNotAttested -> previousNotAttestedEvent.value = attestationStatus.date
        }
    }

    private fun postTripsLoadError(error: Throwable) {
        errorEvent.value = error
    }

    private fun refreshFilteredDrivers() {
        filteredDrivers.value = filterEligibleDrivers()
    }

    private fun requestAttestPeriod() {
        attestDisposable?.dispose()
        // The earlier request is disposed even when no machine is set and no new request starts.
        val machineId = machine?.machineId ?: return
        // Year and month come from startDate, so the request targets the month in which the range
        // begins.
        attestDisposable = tripStatisticsService.getStatus(machineId, getYear(startDate), getMonth(startDate))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { attestLoading.value = true }
            .doFinally { attestLoading.value = false }
            .subscribe(::onAttestResult, ::postAttestError)
    }

    private fun postAttestError(error: Throwable) {
        errorEvent.value = error
    }

    private fun onAttestResult(attestResult: MonthlyReport) {
        // An unsuccessful result only calls clearValue on the success event. The reload runs
        // either way, so the list shows the state the server now holds.
        if (!attestResult.success) {
            attestSuccessEvent.clearValue()
        }
        loadTrips()
    }

    private fun updateApproveAvailability() {
        val carBenefit = machine?.isCarBenefitType() ?: false
        // Approval needs approvePeriodAllowed and a machine that is either a car-benefit type or a
        // company type. For example, allowed plus a company-type machine gives false here, so the
        // check moves on to allowResetApprove.
        val showCompanyState = !approvePeriodAllowed || (!carBenefit && machine?.type != CarUsageType.company)
        if (showCompanyState) {
            canApprovePeriod.value = false
            return
        }
        if (!approvalState.allowResetApprove) {
            canApprovePeriod.value = false
            return
        }
        // Company state is hidden whenever approval is offered. This works because onTripsLoaded
        // calls this after updateCompanyState; reversing the order would leave both shown.
        companyStateAvailable.value = false
        canApprovePeriod.value = true
    }

    private fun isSelectedVehicleDefault(): Boolean {
        val sessionOwnerId = settings.sessionOwnerId
        // Returns false when no session owner is known, even if the machine id is also null.
        return sessionOwnerId != null && machine?.machineId == sessionOwnerId
    }

    private fun isDriverSelected(driverId: Int): Boolean {
        val companyId = settings.companyId
        return companyId != null && driverId == companyId
    }

    private fun setSelectedDate(date: Date) {
        // The range snaps to whole months, for example a mid-March date becomes the start and end
        // of March, while selectedDate keeps the exact date.
        startDate = date.startOfMonth()
        endDate = date.endOfMonth()
        selectedDate.value = date
        loadTrips()
    }

    private fun joinDriverNames(): String {
        // Drivers with a null name are skipped, so names "A", null, "B" give "A, B" and an empty
        // driver list gives an empty string.
        val names = ArrayList<String>(renreDor.size)
        for (driver in renreDor) {
            val name = driver.name
            if (name != null) names.add(name)
        }
        return names.joinToString(", ")
    }

    private fun refreshTrips() {
        // The count reflects the search result, not the stored list.
        val filteredTrips = tripFilter.searchTrips(trips, searchKeyword)
        tripCount.value = filteredTrips.size
        // A mutable copy is handed to the builder, so the stored trips list is not passed out.
        tripItems.value = tripSorter.buildMonthContainers(startDate, filteredTrips.toMutableList())
    }

    private fun resetActionFlags() {
        attestVisible.value = false
        companyStateAvailable.value = false
        canApprovePeriod.value = false
    }

    private fun loadTrips() {
        // Disposing the previous load stops a late response for an older range from overwriting
        // the current one.
        tripsDisposable?.dispose()
        tripsDisposable = tripSummaryUseCase.get(machine, machineInfo, startDate, endDate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { tripsLoading.value = true }
            .doFinally { tripsLoading.value = false }
            .subscribe({ onTripsLoaded(it) }, ::postTripsLoadError)
    }

    private fun filterEligibleDrivers(): List<RentalSummary> {
        val eligibleDrivers = ArrayList<RentalSummary>()
        for (driver in renreDor) {
            // Only drivers with hasPositiveCount are kept. Both the filteredDrivers feed and
            // selectDriverForTrips use this list.
            if (driver.hasPositiveCount()) eligibleDrivers.add(driver)
        }
        return eligibleDrivers
    }

    private fun postApproveError(error: Throwable) {
        errorEvent.value = error
    }

    private fun onApproveResult(approveResult: MonthlyReport) {
        if (!approveResult.success) {
            approveSuccessEvent.clearValue()
        }
        loadTrips()
    }

    private fun requestApprovePeriod() {
        approveDisposable?.dispose()
        val machineId = machine?.machineId ?: return
        // Approval uses getCurrentStatus. Attest uses getStatus, and unapprove uses
        // getStatusSnapshot, each for the same year and month.
        approveDisposable = tripStatisticsService.getCurrentStatus(machineId, getYear(startDate), getMonth(startDate))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { approveLoading.value = true }
            .doFinally { approveLoading.value = false }
            .subscribe(::onApproveResult, ::postApproveError)
    }

    private fun postUnapproveError(error: Throwable) {
        errorEvent.value = error
    }

    private fun onUnapproveResult(unapproveResult: MonthlyReport) {
        if (!unapproveResult.success) {
            unapproveSuccessEvent.clearValue()
        }
        loadTrips()
    }

    private fun requestUnapprovePeriod() {
        unapproveDisposable?.dispose()
        val machineId = machine?.machineId ?: return
        unapproveDisposable = tripStatisticsService.getStatusSnapshot(machineId, getYear(startDate), getMonth(startDate))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { unapproveLoading.value = true }
            .doFinally { unapproveLoading.value = false }
            .subscribe(::onUnapproveResult, ::postUnapproveError)
    }


    fun buildTripsListState() {
        // With nothing loaded yet, the grouper receives an empty list.
        val currentItems = tripItems.value ?: emptyList()
        tripsListState.value = tripGrouper.collectSelected(currentItems.toMutableList(), true)
    }

    fun handlePeriodAction(date: Date?) {
        // The branch depends on approvePeriodAction as last set. previousNotApproved moves to its
        // date when present, approvePeriod opens the confirmation dialog, and every other action
        // does nothing.
        when (approvePeriodAction) {
            PeriodAction.previousNotApproved -> {
                approvePeriodAction.date?.let { previousDate ->
                    setSelectedDate(previousDate)
                }
            }
            PeriodAction.approvePeriod -> {
                approvePeriodDialog.value = TripsEditConfirmationData(machine?.description.orEmpty(), joinDriverNames())
            }
            else -> Unit
        }
    }

    /**
     * Sends the request at once; the confirmation dialog is posted separately by
     * handlePeriodAction.
     */
    fun approvePeriod() {
        requestApprovePeriod()
    }

    fun handleAttestRequest(date: Date?) {
        // When attest is allowed, only the dialog is posted. Otherwise a non-null date, such as
        // the one from previousNotAttestedEvent, selects and loads that month.
        if (attestationStatus == AttestationStatus.attestAllowed) {
            attestPeriodDialog.value = TripsEditConfirmationData(machine?.description.orEmpty(), joinDriverNames())
            return
        }
        date?.let { previousDate ->
            setSelectedDate(previousDate)
        }
    }

    fun attestPeriod() {
        requestAttestPeriod()
    }

    fun reloadTrips() {
        loadTrips()
    }

    fun selectDriverForTrips() {
        // No eligible driver does nothing, exactly one opens that driver's trips directly, and
        // several post the list for the user to choose from.
        val eligibleDrivers = filterEligibleDrivers()
        if (eligibleDrivers.size == 1) {
            postTripsForDriver(eligibleDrivers[0])
            return
        }
        if (eligibleDrivers.size > 1) {
            multipleDriversEvent.value = eligibleDrivers
        }
    }

    fun startPeriodAction() {
        // actionInProgress is changed only by this method and stopPeriodAction.
        actionInProgress.value = true
    }

    fun stopPeriodAction() {
        actionInProgress.value = false
    }

    fun showUnapprovePeriodDialog(date: Date?) {
        unapprovePeriodDialog.value = TripsEditConfirmationData(machine?.description.orEmpty(), joinDriverNames())
    }

    fun unapprovePeriod() {
        requestUnapprovePeriod()
    }

    fun setSearchKeyword(searchKeyword: String) {
        this.searchKeyword = searchKeyword
        refreshTrips()
    }

    fun selectRentalDriver(rentalDriver: RentalSummary) {
        postTripsForDriver(rentalDriver)
    }

    fun selectTrip(trip: Trip) {
        // A missing overview value counts as false. The details screen gets a copy of the stored
        // trips, not the search-filtered list.
        val overviewModeEnabled = overviewEnabled.value ?: false
        tripSelectedEvent.value = TripDetailsInputDataContainer(machine, trip, overviewModeEnabled, trips.toMutableList())
    }

    fun onTripAttested(trip: Trip) {
        loadTrips()
    }

    fun onTripUnapproved(trip: Trip) {
        loadTrips()
    }

    fun applyRentalTripsListState(rentalTripsListDataContainer: RentalTripsListDataContainer) {
        // A null periodDate falls back to today. Unlike setSelectedDate, this only sets the range
        // and date and does not start a load.
        val targetDate = rentalTripsListDataContainer.periodDate ?: Date()
        startDate = targetDate.startOfMonth()
        endDate = targetDate.endOfMonth()
        selectedDate.value = targetDate
    }

    fun replaceTripInList(trip: Trip) {
        val updatedTrips = ArrayList<Trip>(trips.size)
        for (existingTrip in trips) {
            // Every stored trip with the same sort time as the given trip is replaced. When none
            // match, the list is unchanged but still refreshed.
            updatedTrips.add(if (TripFormatting.hasSameSortTime(trip, existingTrip)) trip else existingTrip)
        }
        trips = updatedTrips
        refreshTrips()
    }

    fun initialize(
        machine: Machine?,
        machineInfo: MachineInfo?,
        startDate: Date?,
        endDate: Date?,
        approvePeriodAllowed: Boolean?,
        companyStateAllowed: Boolean?
    ) {
        this.machine = machine
        this.machineInfo = machineInfo
        // Null dates fall back to the current month's bounds.
        this.startDate = startDate ?: Date().startOfMonth()
        this.endDate = endDate ?: Date().endOfMonth()
        this.companyStateAllowed = companyStateAllowed ?: false
        this.approvePeriodAllowed = approvePeriodAllowed ?: false

        // The title prefers the machine description, then the machineInfo name, then the
        // normalized "trip_list" key.
        when {
            !this.machine?.description.isNullOrEmpty() -> screenTitle.value = this.machine?.description
            !this.machineInfo?.name.isNullOrEmpty() -> screenTitle.value = this.machineInfo?.name
            else -> screenTitle.value = "trip_list".normalize()
        }
        // All action flags stay off until the next load recomputes them from fresh approval state.
        resetActionFlags()
    }

    fun setApprovePeriodAction(tripsApprovePeriodActionState: PeriodAction) {
        approvePeriodAction = tripsApprovePeriodActionState
    }
    override fun onCleared() {
        super.onCleared()
        // All four streams are disposed, so no callback writes LiveData after the ViewModel is
        // cleared.
        tripsDisposable?.dispose()
        attestDisposable?.dispose()
        approveDisposable?.dispose()
        unapproveDisposable?.dispose()
    }
    /**
     * Trips reload on every resume, so changes made on other screens show up here.
     */
    fun onResume() {
        loadTrips()
    }

    fun setDateRange(startDate:Date, endDate:Date) {
        // The dates are used exactly as given, without the month snapping that setSelectedDate
        // applies. refreshFilteredDrivers runs on the previously loaded drivers before the new
        // load replaces them.
        this.startDate = startDate
        this.endDate = endDate
        refreshFilteredDrivers()
        loadTrips()
    }
}
