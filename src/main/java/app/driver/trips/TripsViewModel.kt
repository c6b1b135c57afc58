/*
 * Backs a driver's trip list for one machine and one month: it loads trips through the named
 * TripsFetcher, keeps them in private fields, and publishes derived state to LiveData (month
 * groups, counts, summary header, selection flags, period approval state). One-shot UI requests go
 * out as SingleLiveEvent values. Server actions go through ReportServiceApi as RxJava chains that
 * subscribe on the io scheduler and observe on the main thread; each action kind keeps its own
 * Disposable, which is disposed before that action is re-issued and again in onCleared. Every
 * successful load runs applyLoadedData, which rebuilds tripsGroups first, because the selection
 * helpers and updateSummary read tripsGroups rather than trips.
 */
package app.driver.trips

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.approval.ApproveStateUseCase
import app.di.DriverTripsType
import app.fleet2.ApprovalPermissions
import app.fleet2.ApprovalState
import app.fleet2.ApprovalState2
import app.fleet2.LeasingCompany
import app.fleet2.Machine
import app.fleet2.MonthlyReport as UnapproveMonthPeriodReport
import app.fleet2.UsageType
import app.format.DistanceFormatter
import app.format.PercentFormats
import app.i18n.getMonth
import app.i18n.getYear
import app.i18n.normalize
import app.i18n.startOfMonth
import app.i18n.endOfMonth
import app.journal.entity.Trip
import app.machines3.ControlMode
import app.machines3.MachineGroup2
import app.machines3.NameType
import app.mapping.isApprovedOrAttested
import app.mapping.isEditable
import app.mapping.isPrivate
import app.mapping.isProtected
import app.mapping.isWork
import app.mapping.hasSameSortTime
import app.mapping.isCarBenefitType
import app.mapping.nameSummary
import app.model.reporting.ErrorResponse
import app.partnerstates.PartnerReportStateResult
import app.partnerstates.PeriodAction
import app.partnerstates.PeriodApprovalStatus
import app.partnerstates.TripsApprovePeriodState
import app.rentaltrip.navigation.RentalTripsListDataContainer
import app.model3.MachineInfo
import app.trips.ReportApi as ReportServiceApi
import app.access.UserAccess as UserSession
import trips2.MonthlyTripsBuilder
import trips2.SelectedTripsCollector
import trips2.TripsSelectionUpdater
import app.trips4.TripsApprovalManager
import app.trips4.TripChainValidator
import app.trips4.TripFilter
import app.trips4.TripPermissionChecker
import app.trips4.TripsFetcher
import app.trips4.TripFilterMode as TripsFilterType
import tripsreport.TripsReportInputDataContainer
import app.tripdetails.TripDetailsInputDataContainer
import app.tripjournal.TripJournalInputDataContainer
import app.util.SingleLiveEvent
import api.error.ApiErrorCode
import com.tortevio.unified.api.errorshandling.ApiException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import partner.PartnerManager
import trips.TripsListEditPeriodConfirmationDataContainer as TripsEditConfirmationData
import java.util.Date

/**
 * Most constructor arguments are read once, in init or by injection. getMachineInfoFunction
 * decides whether updateMachineTitle writes the header. selsaTixMode decides which branch
 * onSelsaTixClicked takes and whether summaryState starts true. startAsApproving seeds
 * approvalModeFlag, which updateSelectionState checks before it computes canApprove and
 * canDisapprove. getDriverTripsUseCaseType.value is the Koin qualifier that picks the trips
 * loader.
 */
class TripsViewModel(private val initialTitle: String, private val getMachineInfoFunction: Boolean, private val interactionEnabled: Boolean, private val selsaTixMode: ControlMode, startAsApproving: Boolean, rentalEnabled: Boolean, privateEnabled: Boolean,
                     showSelsaTix: Boolean,
                     filterInfo: NameType?, getDriverTripsUseCaseType: DriverTripsType) : ViewModel(), KoinComponent {

  /*Injected values*/
  val approvePeriodSource: PartnerManager by inject()
  private val summaryLoader: Any by inject()
  /**
   * Every server call in this class goes through this API: canEdit, canDelete, isReportLocked,
   * submitBulkReport and getStatusSnapshot.
   */
  val tripsApi: ReportServiceApi by inject()
  val userSession: UserSession by inject()
  /**
   * The qualifier comes from the constructor, so two instances built with different
   * DriverTripsType values resolve different loaders. reloadAllTrips and reloadTelbeNo share this
   * one loader and call cancel() on it before each new fetch.
   */
  val tripsLoader: TripsFetcher by inject(named(getDriverTripsUseCaseType.value))
  /**
   * refreshQuateVel combines approvePeriodData with fenviLioData through this use case to produce
   * the period state.
   */
  val fenviLioSource: ApproveStateUseCase by inject()
  val lanvoLorAction: TripsSelectionUpdater by inject()
  val tripFilter: TripFilter by inject()
  /**
   * collectSelected is always given a copy of tripsGroups.value, or an empty list, so selection
   * results depend on the groups built by the last refreshTripCount.
   */
  val tripsCalculator: SelectedTripsCollector by inject()
  val monthSummaryBuilder: MonthlyTripsBuilder by inject()
  val approvalValidator: TripChainValidator by inject()
  val workTripChecker: TripPermissionChecker by inject()
  val privateTripChecker: TripsApprovalManager by inject()

  /*Mutable live data*/
  val tripsGroups = MutableLiveData<List<MachineGroup2>>()
  /**
   * Touched through clearValue after every in-place change to a trip's isSelected or isUpdating
   * flag, since those changes do not replace any LiveData value.
   */
  val refreshSignal = SingleLiveEvent<Void>()
  val tripCount = MutableLiveData<Int>()
  /**
   * Rebuilt only by refreshQuateVel, always with both trailing flags set to false.
   */
  val periodState = MutableLiveData<DriverTripsListTripsApprovePeriodStateContainer>()
  val showApprovedEvent = SingleLiveEvent<Void>()
  val deniedEvent = SingleLiveEvent<Void>()
  val loadingState = MutableLiveData<Boolean>()
  val refreshingState = MutableLiveData<Boolean>()
  val showSelsaTix = MutableLiveData<Boolean>()
  /**
   * hasApprovableTrips reflects only whether rentalTrips is non-empty. approvableCount is written
   * only when rentalTrips is non-empty, so it keeps its old value after the list becomes empty.
   */
  val hasApprovableTrips = MutableLiveData<Boolean>()
  val approvableCount = MutableLiveData<Int>()
  val approvingState = MutableLiveData<Boolean>()
  val unapprovingState = MutableLiveData<Boolean>()
  val rejectingState = MutableLiveData<Boolean>()
  val deletingState = MutableLiveData<Boolean>()
  val viewingState = MutableLiveData<Boolean>()
  val reportingState = MutableLiveData<Boolean>()
  val removingState = MutableLiveData<Boolean>()
  val summaryState = MutableLiveData<Boolean>()
  val approvalSummaryState = MutableLiveData<Boolean>()
  /**
   * Written only by updateSelectionState. It carries the selected trips, their distance and time
   * totals, and the action flags.
   */
  val summaryDataState = MutableLiveData<DriverTripsListSelectedTripsContainer>()
  val headerState = MutableLiveData<DriverTripsListTitleContainer>()
  val errorEvent = SingleLiveEvent<Throwable>()
  val editTripEvent = SingleLiveEvent<TripDetailsInputDataContainer>()
  val tripsDialogEvent = SingleLiveEvent<DriverTripsListMassEditContainer>()
  val selsaTixEvent = SingleLiveEvent<TripJournalInputDataContainer>()
  val unapproveCheckEvent = SingleLiveEvent<TripsReportInputDataContainer>()
  val partnerTypesEvent = SingleLiveEvent<List<LeasingCompany>>()
  val reportEvent = SingleLiveEvent<Void>()
  val partnerCompanyEvent = SingleLiveEvent<List<LeasingCompany>>()
  val rentalSummaryEvent = SingleLiveEvent<RentalTripsListDataContainer>()
  val reloadEvent = SingleLiveEvent<Void>()
  val tripsToReportEvent = SingleLiveEvent<List<Trip>>()
  val selectedTripsEvent = SingleLiveEvent<List<Trip>>()
  val unapprovedTripsEvent = SingleLiveEvent<List<Trip>>()
  val tripsToApproveEvent = SingleLiveEvent<List<Trip>>()
  val noActionEvent = SingleLiveEvent<Void>()
  val tripEvent = SingleLiveEvent<Trip>()
  val machineChangeEvent = SingleLiveEvent<DriverTripsListSelectMachineContainer>()
  val tripsToDeleteEvent = SingleLiveEvent<List<Trip>>()
  val reportErrorStream = SingleLiveEvent<ErrorResponse>()
  val tripDetailEvent = SingleLiveEvent<DriverHandleApproveTripsContainer>()
  val tripOpenEvent = SingleLiveEvent<DriverHandleApproveTripsContainer>()
  val approvalEvent = SingleLiveEvent<TripsEditConfirmationData>()
  val emptyEvent = SingleLiveEvent<Void>()
  /**
   * These holders are publicly readable, but their references can only be replaced inside the
   * class; their values are set in init and by the private helpers.
   */
  var filterVisible = MutableLiveData<Boolean>()
    private set
  var loadingFlag = MutableLiveData<Boolean>()
    private set
  var summaryFlag = MutableLiveData<Boolean>()
    private set
  var showEmptyFlag = MutableLiveData<Boolean>()
    private set
  var showPeriodFlag = MutableLiveData<Boolean>()
    private set
  var flagPrivate = MutableLiveData<Boolean>()
    private set
  var flagWork = MutableLiveData<Boolean>()
    private set
  var approvalModeFlag = MutableLiveData<Boolean>()
    private set
  var filterInfo = MutableLiveData<NameType?>()
    private set
  /**
   * Built by updateSummary from the month groups each time refreshTripCount runs.
   */
  var summaryInfo = MutableLiveData<DriverTripsListTripsHeaderContainer>()
    private set
  var hasPendingApproval = MutableLiveData<Boolean>()
    private set
  /**
   * Holds the date exactly as passed to setPeriodDate, not the month start. Passing the 17th
   * stores the 17th, while startDate gets the month's start.
   */
  var startDateData = MutableLiveData<Date>()
    private set
  /**
   * A null value is treated as TripsFilterType.all by getFilteredTrips and updateApprovableCount.
   */
  var currentFilterType = MutableLiveData<TripsFilterType>()
    private set

  /*Mutable data*/
  private var machine: Machine? = null
  /**
   * Comes from the loader with nulls dropped. updateMachineTitle passes machines.size <= 1 to the
   * header, so both zero and one machine count as a single choice.
   */
  private var machines: List<Machine> = emptyList()
  private var trips: List<Trip> = emptyList()
  private var rentalTrips: List<Trip> = emptyList()
  /**
   * Replaced with a fresh ApprovalPermissions by reloadTrips, and by refreshQuateVel whenever
   * resetApprovePeriod is set.
   */
  private var approvePeriodData = ApprovalPermissions()
  private var fenviLioData: List<PartnerReportStateResult> = emptyList()
  /**
   * Holds the last state returned by fenviLioSource.combine.
   */
  private var quateVel: TripsApprovePeriodState? = null
  /**
   * Stored by setPeriodActionFor and acted on later by checkPeriodAction, so the two calls must
   * come in that order.
   */
  private var periodActionData: PeriodAction = PeriodAction.noAction
  /**
   * Each field holds at most one running request of its kind. Disposing the old one before
   * reassigning means a repeated action replaces the earlier request instead of running alongside
   * it.
   */
  private var approveDisposable: Disposable? = null
  private var extraDisposable: Disposable? = null
  private var rejectDisposable: Disposable? = null
  private var deleteDisposable: Disposable? = null
  private var typeDisposable: Disposable? = null
  /**
   * Unlike the single-request fields, per-trip updates accumulate here and are never cancelled by
   * a later update; they end only when onCleared disposes the whole set.
   */
  private val editDisposables = CompositeDisposable()
  private var reportDisposable: Disposable? = null
  private var unapproveDisposable: Disposable? = null
  /**
   * Applied only to trips. updateApprovableCount searches rentalTrips with an empty string
   * instead.
   */
  private var searchKeyword: String = String()
  /**
   * Both bounds start at the current month. setPeriodDate resets them to month bounds, while
   * setPeriodRange can briefly hold any range.
   */
  var startDate: Date = Date().startOfMonth()
    private set
  private var endDate: Date = Date().endOfMonth()
  // When false, the next onResume does not reload the trips
  private var isFirstLoad = true
  // Resets the approve period state before it is evaluated again
  private var resetApprovePeriod = false
  /**
   * These defaults are overwritten in init with the constructor arguments. updateSelectionState
   * reads both.
   */
  private var rentalEnabled = true
  private var privateEnabled = false

  /**
   * Koin's inject() delegates are lazy, so userSession is resolved here on first access.
   */
  init
  {
    // A null date makes setPeriodDate use the current time, so a new instance starts on the
    // current month.
    setPeriodDate(null)
    filterVisible.value = interactionEnabled
    this.filterInfo.value = filterInfo
    approvalModeFlag.value = startAsApproving
    loadingFlag.value = false
    showEmptyFlag.value = true
    flagWork.value = false
    // Project, ticket and intention visibility come from the session once, at construction, and
    // are not refreshed later.
    showPeriodFlag.value = userSession.canHandleTripProjects()
    flagPrivate.value = userSession.canHandleTripTickets()
    summaryFlag.value = userSession.isIntentionRequired
    // summaryState is true for any selsaTixMode other than unspecified.
    summaryState.value = selsaTixMode != ControlMode.unspecified
    this.showSelsaTix.value = showSelsaTix
    currentFilterType.value = TripsFilterType.all
    this.rentalEnabled = rentalEnabled
    this.privateEnabled = privateEnabled
  }

  /**
   * Fetches nothing. It empties trips and rentalTrips and resets the permissions, then recomputes
   * every derived value so the UI shows an empty state until a fetch completes. refreshTripCount
   * runs before updateSelectionState so that the selection is collected from the emptied groups.
   */
  private fun reloadTrips()
  {
    trips = emptyList()
    refreshTripCount()
    rentalTrips = emptyList()
    updateApprovableCount()
    updateSelectionState()
    approvePeriodData = ApprovalPermissions()
    refreshQuateVel()
    updateApprovalState()
  }

  /**
   * Despite its name, this returns true only when the filtered list is non-empty and every trip in
   * it has isSelected set. For an empty list it returns false, so onSelectAllClicked then selects.
   */
  private fun areAllTripsApproved(): Boolean
  {
    val filteredTrips: List<Trip> = getFilteredTrips()
    return filteredTrips.isNotEmpty() && filteredTrips.all {
      it.isSelected
    }
  }

  /**
   * Sends the ids to canEdit, and viewingState stays true while the request runs. A true result
   * reloads without forcing refresh; a false result emits a generic UNKNOWN_ERROR ApiException; a
   * thrown error is posted unchanged.
   */
  private fun markTripsViewed(list: List<Trip>)
  {
    val ids: List<Int> = toTripIds(list)
    reportDisposable?.dispose()
    reportDisposable = tripsApi.canEdit(ids)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { viewingState.value = true }
        .doFinally { viewingState.value = false }
        .subscribe({ isSuccess -> handleViewOutcome(isSuccess) },
                   { error -> postTripsError(error) })
  }

  /**
   * The trip is flagged as updating as soon as the request starts; both the success and the error
   * path clear the flag and signal a redraw. Starting another update leaves earlier requests
   * running, so each trip gets its own result.
   */
  private fun updateTrip(trip: Trip, tripType: UsageType, alwaysMarkOK: Boolean, redraw: Boolean)
  {
    editDisposables.add(tripsApi.submitBulkReport(listOf(trip), tripType, true, "",
                                               false, alwaysMarkOK, redraw, null, false, null, false,
                                               null, false)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { markTripDone(trip) }
        .subscribe({ result ->
                     applyTripChange(trip, tripType, alwaysMarkOK, redraw, result.isSuccessful, result.fenviLioError)
                   },
                   { error -> markTripFailed(trip, error) }))
  }

  /**
   * tripsGroups must be set before updateSummary, because updateSummary sums over
   * tripsGroups.value rather than the filtered list.
   */
  private fun refreshTripCount()
  {
    val filteredTrips: List<Trip> = getFilteredTrips()
    tripCount.value = filteredTrips.size
    tripsGroups.value = monthSummaryBuilder.buildMonthContainers(startDate, filteredTrips.toMutableList())
    updateSummary()
  }

  /**
   * The keyword search runs first and the filter mode is applied to its result, so both narrow the
   * list together.
   */
  private fun getFilteredTrips(): List<Trip>
  {
    val searchTrips: List<Trip> = tripFilter.searchTrips(trips, searchKeyword)
    var mode = currentFilterType.value
    if (mode == null) mode = TripsFilterType.all
    return tripFilter.filterTrips(searchTrips, mode)
  }

  private fun isApprovalModeOn(): Boolean = approvalModeFlag.value ?: false

  /**
   * True as soon as any trip has a non-null prileViaPassageCount, even if that count is zero.
   */
  private fun hasPartnerTrips(): Boolean = trips.any { it.prileViaPassageCount != null }

  /**
   * Clears isFirstLoad before emitting the login company types from approvePeriodSource.
   */
  private fun onPartnerLoggedIn()
  {
    isFirstLoad = false
    partnerTypesEvent.value = approvePeriodSource.getLoginCompanyTypes()
  }

  private fun toTripIds(list: List<Trip>): List<Int> = list.map { it.tripId }

  /**
   * A machine is required. Without one, the previous request is still disposed but nothing new
   * starts and reportingState is not touched. Year and month come from startDate.
   */
  private fun unapproveMonthPeriod()
  {
    unapproveDisposable?.dispose()
    val machineId = machine?.machineId
    if (machineId != null) {
      unapproveDisposable = tripsApi.getStatusSnapshot(machineId, getYear(startDate), getMonth(startDate))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .doOnSubscribe { reportingState.value = true }
          .doFinally { reportingState.value = false }
          .subscribe({ unapproveMonthPeriodReport -> handleUnapproveReport(unapproveMonthPeriodReport) },
                     { error -> postUnapproveError(error) })
    }
  }

  /**
   * Both progress flags are cleared before the error is emitted, so the UI never keeps a spinner
   * over an error.
   */
  private fun handleLoadError(e: Throwable)
  {
    loadingState.value = false
    refreshingState.value = false
    errorEvent.value = e
  }

  /**
   * Order matters: refreshTripCount rebuilds tripsGroups and the summary from the new trips, and
   * refreshQuateVel must read the permissions stored just above.
   */
  private fun applyLoadedData(machine: Machine?,
                              machinesList: List<Machine?>?,
                              tripsList: List<Trip>,
                              rentalTripsList: List<Trip>,
                              approvePeriodState: ApprovalPermissions,
                              fenviLioStateResults: List<PartnerReportStateResult>,
                              date: Date?)
  {
    loadingState.value = false
    refreshingState.value = false
    this.machine = machine
    // A null list becomes empty and null entries are dropped, so machines never contains null.
    this.machines = machinesList.orEmpty().filterNotNull()
    this.trips = tripsList
    this.rentalTrips = rentalTripsList
    this.approvePeriodData = approvePeriodState
    this.fenviLioData = fenviLioStateResults
    updateApprovableCount()
    refreshTripCount()
    refreshQuateVel()
    updateApprovalState()
    updateMachineTitle()
  }

  private fun postRejectError(e: Throwable)
  {
    errorEvent.value = e
  }

  /**
   * Submits the list with UsageType.unspecified, and unapprovingState stays true while the request
   * runs. Success reloads through moveTripsResult. A thrown error reaches errorEvent through
   * postRentalError.
   */
  private fun moveTripsToType(list: List<Trip>)
  {
    extraDisposable?.dispose()
    extraDisposable = tripsApi.submitBulkReport(list, UsageType.unspecified, false,
                                                "", false, false,
                                                true, null, false, null,
                                                false, null, false)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { unapprovingState.value = true }
        .doFinally { unapprovingState.value = false }
        .subscribe({ result -> moveTripsResult(result.isSuccessful) },
                   { error -> postRentalError(error) })
  }

  /**
   * Mirrors the other boolean outcome handlers: true reloads without forcing refresh, and false
   * becomes a generic UNKNOWN_ERROR ApiException.
   */
  private fun handleRejectOutcome(isSuccess: Boolean) {
    if (isSuccess) {
      reloadAllTrips(false)
    } else {
      errorEvent.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
    }
  }

  /**
   * Queries isReportLocked for this one trip, and deletingState stays true while the query runs.
   * handleDeleteOutcome reloads on true and reports an unknown error on false.
   */
  private fun deleteTrip(trip: Trip)
  {
    deleteDisposable?.dispose()
    deleteDisposable = tripsApi.isReportLocked(trip.tripId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { deletingState.value = true }
        .doFinally { deletingState.value = false }
        .subscribe({ isSuccess -> handleDeleteOutcome(isSuccess) },
                   { error -> postDeleteError(error) })
  }

  /**
   * When resetApprovePeriod was set by selectMonthReport, the loaded permissions are discarded
   * before combining. updateApprovalState, which runs after this in applyLoadedData, then sees the
   * empty permissions too.
   */
  private fun refreshQuateVel()
  {
    if (resetApprovePeriod) {
      approvePeriodData = ApprovalPermissions()
    }
    val state = fenviLioSource.combine(approvePeriodData, fenviLioData)
    quateVel = state
    periodState.value = DriverTripsListTripsApprovePeriodStateContainer(
        state.internalState,
        state.partnerStates,
        false, false)
  }

  /**
   * Used together with a non-empty getLanvoLorCompanyTypes() to decide whether a single-trip
   * change triggers a full reload.
   */
  private fun isApprovePeriodOpen(): Boolean = approvePeriodSource.hasMultipleCompanies()

  /**
   * Always shows initialTitle with no machine name. updateMachineTitle may replace it after a
   * load.
   */
  private fun updateHeader() {
    headerState.value = DriverTripsListTitleContainer(null, true, initialTitle)
  }

  /**
   * Unlike reloadAllTrips, this resets the header and calls fetchTripsWithoutMachines, which
   * receives the machine but not the machines list. It also always writes loadingState and
   * refreshingState, so false arguments clear flags that reloadAllTrips would leave set.
   */
  private fun reloadTelbeNo(force: Boolean, showLoading: Boolean = true)
  {
    resetApprovals()
    updateHeader()
    loadingState.value = showLoading
    refreshingState.value = force
    tripsLoader.cancel()
    tripsLoader.fetchTripsWithoutMachines(machine, startDate, endDate,
                                          { selectedMachine, machinesList, tripsList, rentalTripsList,
                                            approvePeriodState, fenviLioStateResults, date ->
                                            applyLoadedData(selectedMachine, machinesList, tripsList, rentalTripsList,
                                                            approvePeriodState, fenviLioStateResults, date)
                                          },
                                          { error -> handleLoadError(error) })
  }

  /**
   * The parameter is shadowed so null can be replaced with the current time. startDate and endDate
   * take the startOfMonth and endOfMonth bounds of that date, while startDateData keeps the date
   * itself.
   */
  private fun setPeriodDate(date: Date?)
  {
    var date = date
    if (date == null) date = Date()
    startDate = date.startOfMonth()
    endDate = date.endOfMonth()
    startDateData.value = date
  }

  /**
   * Distances in the example below are in the units that DistanceFormatter.formatKilometers
   * expects.
   */
  private fun updateSummary() {
    val groups = tripsGroups.value ?: emptyList()
    var percentageWork = 0.0
    var workTripsCount = 0
    var privateTripsCount = 0
    var workDistance = 0.0
    var privateDistance = 0.0
    var workBadgeCount = 0
    var privateBadgeCount = 0
    for (group in groups) {
      // The month builder keeps work totals in count/amount and the other trips' in limit/score.
      workTripsCount += group.count
      privateTripsCount += group.limit
      workDistance += group.amount
      privateDistance += group.score
      val groupTrips = group.groups.flatMap { it.subItems }
      // The badge totals add prileViaPassageCount, counting null as 0, over the subItems flagged
      // isWork or isPrivate across all groups.
      workBadgeCount += groupTrips.filter { it.isWork }.sumOf { it.prileViaPassageCount ?: 0 }
      privateBadgeCount += groupTrips.filter { it.isPrivate }.sumOf { it.prileViaPassageCount ?: 0 }
    }
    // With work distance 30 and other distance 10, the total is 40, so the private share is 25 and
    // the work share is 75. A zero total leaves both shares at 0.0, so no division by zero
    // happens.
    val percentagePrivate: Double
    val totalDistance = workDistance + privateDistance
    if (totalDistance != 0.0) {
      percentagePrivate = (100 * privateDistance) / totalDistance
      percentageWork = (workDistance * 100) / totalDistance
    } else {
      percentagePrivate = 0.0
    }
    // The labels are the normalize results for the keys, each followed by the trip count in
    // parentheses.
    val workTripsText = "${normalize("work_trip")} ($workTripsCount)"
    val privateTripsText = "${normalize("private_trip")} ($privateTripsCount)"
    val workText = "${PercentFormats.formatPercent(percentageWork)}, ${DistanceFormatter.formatKilometers(workDistance)}"
    val privateText = "${PercentFormats.formatPercent(percentagePrivate)}, ${DistanceFormatter.formatKilometers(privateDistance)}"
    summaryInfo.value =
        DriverTripsListTripsHeaderContainer(workTripsText,
                                            privateTripsText,
                                            workText, privateText,
                                            workBadgeCount, privateBadgeCount,
                                            hasPartnerTrips())
  }

  /**
   * resetApprovals deselects the current trips first, so no selection carries over into the
   * reloaded list. With showLoading false and force false, neither progress flag is touched, which
   * gives a silent reload.
   */
  private fun reloadAllTrips(force: Boolean, showLoading: Boolean = true)
  {
    resetApprovals()
    if (showLoading) loadingState.value = true
    if (force) refreshingState.value = true
    tripsLoader.cancel()
    tripsLoader.fetchTrips(machine, machines, startDate, endDate,
                           { selectedMachine, machinesList, tripsList, rentalTripsList,
                             approvePeriodState, fenviLioStateResults, date ->
                             applyLoadedData(selectedMachine, machinesList, tripsList, rentalTripsList,
                                             approvePeriodState, fenviLioStateResults, date)
                           },
                           { error -> handleLoadError(error) })
  }

  /**
   * hasPendingApproval simply mirrors areAllTripsApproved, meaning every filtered trip is
   * selected.
   */
  private fun updateAllTripsSelected() {
    hasPendingApproval.value = areAllTripsApproved()
  }

  /**
   * The current filter mode is applied to rentalTrips, but the keyword search is not. For example,
   * five rental trips of which two are private give approvableCount 2 under onlyPrivate.
   * hasApprovableTrips stays true even when the filter leaves zero.
   */
  private fun updateApprovableCount()
  {
    if (rentalTrips.isEmpty()) {
      hasApprovableTrips.value = false
    } else {
      val searchTrips: List<Trip> = tripFilter.searchTrips(rentalTrips, String())
      var mode = currentFilterType.value
      if (mode == null) mode = TripsFilterType.all
      val filteredTrips: List<Trip> = tripFilter.filterTrips(searchTrips, mode)
      approvableCount.value = filteredTrips.size
      hasApprovableTrips.value = true
    }
  }

  /**
   * Sends the ids to canDelete, and rejectingState stays true while the request runs.
   * handleRejectOutcome reloads on true.
   */
  fun rejectTrips(list: List<Trip>)
  {
    val ids: List<Int> = toTripIds(list)
    rejectDisposable?.dispose()
    rejectDisposable = tripsApi.canDelete(ids)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { rejectingState.value = true }
        .doFinally { rejectingState.value = false }
        .subscribe({ isSuccess -> handleRejectOutcome(isSuccess) },
                   { error -> postRejectError(error) })
  }

  /**
   * Does nothing unless getMachineInfoFunction was passed as true. Otherwise the header keeps
   * whatever updateHeader set.
   */
  private fun updateMachineTitle() {
    if (getMachineInfoFunction) {
      headerState.value = DriverTripsListTitleContainer(machine?.nameSummary(), machines.size <= 1, null)
    }
  }

  /**
   * True only when the stored permissions report ApprovalState.approved.
   */
  private fun updateApprovalState() {
    approvalSummaryState.value = approvePeriodData.currentState == ApprovalState.approved
  }

  private fun postTripsError(e: Throwable)
  {
    errorEvent.value = e
  }

  private fun handleViewOutcome(isSuccess: Boolean) {
    if (isSuccess) {
      reloadAllTrips(false)
    } else {
      errorEvent.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
    }
  }

  private fun postApproveError(e: Throwable) {
    errorEvent.value = e
  }

  private fun postUnapproveError(e: Throwable) {
    errorEvent.value = e
  }

  /**
   * Three outcomes: success reloads; a server ErrorResponse goes to reportErrorStream; failure
   * without details becomes a generic UNKNOWN_ERROR ApiException on errorEvent.
   */
  private fun handleApproveResult(isSuccess: Boolean, error: ErrorResponse?) {
    if (isSuccess) {
      reloadAllTrips(false)
    } else if (error != null) {
      reportErrorStream.value = error
    } else {
      errorEvent.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
    }
  }

  /**
   * On success, the local data is cleared before a forced reload. On failure, only emptyEvent is
   * touched.
   */
  private fun handleUnapproveReport(unapproveMonthPeriodReport: UnapproveMonthPeriodReport) {
    if (unapproveMonthPeriodReport.success) {
      reloadTrips()
      reloadAllTrips(true)
    } else {
      emptyEvent.clearValue()
    }
  }

  private fun postRentalError(e: Throwable) {
    errorEvent.value = e
  }

  private fun moveTripsResult(isSuccess: Boolean) {
    if (isSuccess) {
      reloadAllTrips(false)
    } else {
      errorEvent.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
    }
  }

  private fun postDeleteError(e: Throwable) {
    errorEvent.value = e
  }

  private fun handleDeleteOutcome(isSuccess: Boolean) {
    if (isSuccess) {
      reloadAllTrips(false)
    } else {
      errorEvent.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
    }
  }

  /**
   * Ends the updating state that markTripDone began and posts the thrown error.
   */
  private fun markTripFailed(trip: Trip, e: Throwable) {
    trip.isUpdating = false
    refreshSignal.clearValue()
    errorEvent.value = e
  }

  private fun markTripDone(trip: Trip) {
    trip.isUpdating = true
    refreshSignal.clearValue()
  }

  /**
   * The example below covers only the success case. editTripAction passes alwaysMarkOK and redraw
   * as true, so the trip becomes approved. openTripOrEdit passes false and true, so it becomes
   * none. With redraw false, approvedState is left as it was.
   */
  private fun applyTripChange(trip: Trip, tripType: UsageType, alwaysMarkOK: Boolean, redraw: Boolean, success: Boolean, error: ErrorResponse?)
  {
    if (success) {
      trip.tripType = tripType
      if (redraw) trip.approvedState = if (alwaysMarkOK) ApprovalState2.approved else ApprovalState2.none
    }
    // The flag is cleared on both paths before any reload or error, so the trip never stays marked
    // as updating.
    trip.isUpdating = false
    refreshSignal.clearValue()
    if (success) {
      // A full reload happens only when the approve period is open and lanvoLor company types
      // exist. Otherwise the list shows only the local changes made above.
      if (isApprovePeriodOpen() && !approvePeriodSource.getLanvoLorCompanyTypes().isEmpty()) {
        reloadAllTrips(false)
      }
    } else if (error != null) {
      reportErrorStream.value = error
    } else {
      errorEvent.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
    }
  }

  /**
   * approvingState stays true while the request runs. A newer submission disposes the previous
   * one, and the result goes through handleApproveResult.
   */
  private fun sendTripsToApprove(list: List<Trip>) {
    approveDisposable?.dispose()
    approveDisposable = tripsApi.submitBulkReport(list, UsageType.unspecified, false, "",
      false, true, true, null, false,
      null, false, null, false)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .doOnSubscribe { approvingState.value = true }
      .doFinally { approvingState.value = false }
      .subscribe({ result -> handleApproveResult(result.isSuccessful, result.fenviLioError) },
                 { error -> postApproveError(error) })
  }

  /**
   * Flips the type: a private trip becomes workType, and any other trip becomes privateType.
   */
  private fun resolveTripType(trip: Trip): UsageType = if (trip.isPrivate) UsageType.workType else UsageType.privateType

  /**
   * The check runs over all trips, not just the filtered ones. One work trip without an intention
   * is enough to send noActionEvent instead. Without a machine, nothing is emitted.
   */
  private fun requestApprovePeriod()
  {
    if (userSession.isIntentionRequired && !tripFilter.filterTrips(trips, TripsFilterType.onlyWorkWithoutIntention).isEmpty()) {
      noActionEvent.clearValue()
      return
    }
    machine?.let {
      unapproveCheckEvent.value = TripsReportInputDataContainer(it, startDate, approvePeriodData, false, false, true)
    }
  }

  /**
   * Deselects every loaded trip, not just the filtered ones, then recomputes the selection flags.
   */
  private fun resetApprovals()
  {
    for (trip in trips) {
      trip.isSelected = false
    }
    refreshSignal.clearValue()
    updateSelectionState()
  }

  /**
   * Collects the selection before clearing isFirstLoad, then passes the current approval mode
   * along.
   */
  fun onMassEditClicked() {
    val selectedTrips = tripsCalculator.collectSelected((tripsGroups.value ?: emptyList()).toMutableList())
    isFirstLoad = false
    tripsDialogEvent.value = DriverTripsListMassEditContainer(isApprovalModeOn(), true, selectedTrips.selectedTripsList)
  }

  fun onSelectMachineClicked() {
    machineChangeEvent.value = DriverTripsListSelectMachineContainer(machines, machine)
  }

  /**
   * The forced reload uses reloadTelbeNo, so the header resets to initialTitle until the load
   * finishes.
   */
  fun selectMachine(id: Int) {
    machine = Machine().apply { machineId = id }
    reloadTelbeNo(true)
  }

  fun onRejectSelectedClicked() {
    // toList passes a separate list, not the collector's own selection list.
    rejectTrips(tripsCalculator.collectSelected((tripsGroups.value ?: emptyList()).toMutableList()).selectedTripsList.toList())
  }

  /**
   * Nothing is emitted without a logged-in user. The car benefit flag defaults to false when
   * contractSettings is null.
   */
  fun getUserPeriodDate() {
    val user = userSession.getUser()
    if (user != null) {
      val driver = MachineInfo().apply { id = user.id; name = user.name; driverId = user.userId; driverName = user.fullName }
      rentalSummaryEvent.value = RentalTripsListDataContainer(driver,
                                                              currentFilterType.value, startDateData.value,
                                                              userSession.contractSettings?.isCarBenefitType() ?: false)
    }
  }

  fun startRemoving() {
    removingState.value = true
  }

  fun stopRemoving() {
    removingState.value = false
  }

  fun onDeleteSelectedClicked() {
    val selectedTrips = tripsCalculator.collectSelected((tripsGroups.value ?: emptyList()).toMutableList())
    tripsToDeleteEvent.value = selectedTrips.selectedTripsList
  }

  /**
   * Only stores state and does not load. Null input gives the current month, the all filter and no
   * reset. A missing machineId keeps the current machine.
   */
  fun selectMonthReport(inputData: DriverTripsListInputDataContainer?)
  {
    setPeriodDate(inputData?.periodDate)
    val machineId = inputData?.machineId
    if (machineId != null) {
      machine = Machine().apply { this.machineId = machineId }
    }
    currentFilterType.value = inputData?.tripsFilterType ?: TripsFilterType.all
    resetApprovePeriod = inputData?.shouldHideApprovePeriodFunctionality ?: false
  }

  /**
   * Only machine and user modes emit an event, and only when a machine or user is present.
   * selsaTixMode is a shared instance and is mutated here before it is sent.
   */
  fun onSelsaTixClicked() {
    when (selsaTixMode) {
      ControlMode.machineMode -> {
        val machine = machine
        if (machine != null) {
          isFirstLoad = false
          selsaTixMode.machine = machine
          selsaTixEvent.value = TripJournalInputDataContainer(selsaTixMode, startDate)
        }
      }
      ControlMode.userMode -> {
        val user = userSession.getUser()
        if (user != null) {
          isFirstLoad = false
          selsaTixMode.user = user
          selsaTixEvent.value = TripJournalInputDataContainer(selsaTixMode, startDate)
        }
      }
      else -> {
      }
    }
  }

  /**
   * noActionWithInfo touches showApprovedEvent, and every other action touches deniedEvent.
   * checkPeriodAction acts on the stored value later.
   */
  fun setPeriodActionFor(tripsApprovePeriodActionState: PeriodAction) {
    periodActionData = tripsApprovePeriodActionState
    if (tripsApprovePeriodActionState == PeriodAction.noActionWithInfo) {
      showApprovedEvent.clearValue()
    } else {
      deniedEvent.clearValue()
    }
  }

  /**
   * Toggles the selection: if every filtered trip is selected, all are cleared; otherwise all are
   * selected. With three of four selected, all four become selected.
   */
  fun onSelectAllClicked() {
    val select = !areAllTripsApproved()
    lanvoLorAction.setAllRootSelected((tripsGroups.value ?: emptyList()).toMutableList(), select)
    refreshSignal.clearValue()
    updateSelectionState()
  }

  /**
   * Falls back to an empty description when no machine is selected.
   */
  fun onEditMachineClicked() {
    approvalEvent.value = TripsEditConfirmationData(machine?.description ?: String(), null)
  }

  fun onUnapproveMonthClicked() {
    unapproveMonthPeriod()
  }

  fun onSelectedTripsClicked() {
    val selectedTrips = tripsCalculator.collectSelected((tripsGroups.value ?: emptyList()).toMutableList())
    selectedTripsEvent.value = selectedTrips.selectedTripsList
  }

  fun onReloadClicked() {
    reloadEvent.clearValue()
  }

  /**
   * Acts only when exactly one trip is selected. Zero or several selected trips do nothing.
   */
  fun onDeleteTripClicked() {
    val selectedTrips = tripsCalculator.collectSelected((tripsGroups.value ?: emptyList()).toMutableList())
    if (selectedTrips.selectedTripsList.size == 1) {
      deleteTrip(selectedTrips.selectedTripsList[0])
    }
  }

  /**
   * Resets the title and clears all local data without fetching.
   */
  fun onClear() {
    updateHeader()
    reloadTrips()
  }

  /**
   * An empty list triggers no reload.
   */
  fun onPartnerCompaniesLoggedIn(loggedInPartnerCompanyTypes: List<LeasingCompany>) {
    if (!loggedInPartnerCompanyTypes.isEmpty()) {
      reloadAllTrips(true)
    }
  }

  /**
   * Silent reload: neither loading nor refreshing is shown.
   */
  fun onTripsChanged() {
    reloadAllTrips(false, false)
  }

  fun onForceRefresh() {
    reloadTelbeNo(true)
  }

  /**
   * Recomputes the counts immediately. updateApprovableCount re-reads the filter mode but ignores
   * the keyword.
   */
  fun setSearchKeyword(searchKeyword: String) {
    this.searchKeyword = searchKeyword
    refreshTripCount()
    updateApprovableCount()
  }

  fun onHandleTrips(tripsList: List<Trip>) {
    tripDetailEvent.value = DriverHandleApproveTripsContainer(tripsList, null, null)
  }

  /**
   * The title is updated from the new machine before reloadTrips, which does not touch the header.
   * A forced full reload follows.
   */
  fun setSelectedMachine(machine: Machine) {
    this.machine = machine
    updateMachineTitle()
    reloadTrips()
    reloadAllTrips(true)
  }

  /**
   * Resets the filter to all and recomputes the counts without fetching.
   */
  fun onUserChanged()
  {
    currentFilterType.value = TripsFilterType.all
    refreshTripCount()
    updateApprovableCount()
  }

  /**
   * This and the next two setters share one pattern: set the mode, then recompute counts and
   * groups from the trips already loaded.
   */
  fun setPrivateFilterOnly()
  {
    currentFilterType.value = TripsFilterType.onlyPrivate
    refreshTripCount()
    updateApprovableCount()
  }

  fun setViewingFilterOnly()
  {
    currentFilterType.value = TripsFilterType.onlyWork
    refreshTripCount()
    updateApprovableCount()
  }

  fun setWorkFilterNoIntention()
  {
    currentFilterType.value = TripsFilterType.onlyWorkWithoutIntention
    refreshTripCount()
    updateApprovableCount()
  }

  /**
   * Passes a mutable copy of all loaded trips, not the filtered ones. Clearing isFirstLoad stops
   * the reload on return.
   */
  fun openTripDetail(trip: Trip)
  {
    isFirstLoad = false
    editTripEvent.value = TripDetailsInputDataContainer(machine, trip, false, trips.toMutableList())
  }

  fun moveTrips(tripsList: List<Trip>) {
    moveTripsToType(tripsList)
  }

  /**
   * Flips the type through resolveTripType. With redraw false, approvedState stays unchanged.
   */
  fun onChangeTripType(trip: Trip) {
    updateTrip(trip, resolveTripType(trip), false, false)
  }

  /**
   * Trips that are work trips without an intention are deselected and held back. For example, four
   * trips with one lacking an intention emit three. If all four lack one, the selection updates
   * but nothing is emitted.
   */
  fun onApproveTrips(tripsList: List<Trip>) {
    val tripsWithoutIntention = tripFilter.filterTrips(tripsList, TripsFilterType.onlyWorkWithoutIntention)
    val tripsToApprove = tripsList.toMutableList()
    tripsToApprove.removeAll { it in tripsWithoutIntention }
    for (trip in tripsWithoutIntention) {
      trip.isSelected = false
    }
    refreshSignal.clearValue()
    updateSelectionState()
    if (!tripsToApprove.isEmpty()) {
      tripsToReportEvent.value = tripsToApprove
    }
  }

  fun onIntentionFilterClicked() {
    setWorkFilterNoIntention()
  }

  /**
   * Silent reload, with no loading or refresh shown.
   */
  fun approveTripAction(trip: Trip) {
    reloadAllTrips(false, false)
  }

  fun approveSelectedTrips(selectedTripsList: List<Trip>) {
    markTripsViewed(selectedTripsList)
  }

  fun approveTripsList(tripsListToApprove: List<Trip>) {
    sendTripsToApprove(tripsListToApprove)
  }

  /**
   * Reload that shows loading but does not force refresh.
   */
  fun deleteTripAction(trip: Trip) {
    reloadAllTrips(false, true)
  }

  /**
   * Cancels the loader and disposes every request holder. A disposed CompositeDisposable disposes
   * anything added to it later.
   */
  override fun onCleared()
  {
    super.onCleared()
    tripsLoader.cancel()
    approveDisposable?.dispose()
    extraDisposable?.dispose()
    rejectDisposable?.dispose()
    deleteDisposable?.dispose()
    typeDisposable?.dispose()
    editDisposables.dispose()
    reportDisposable?.dispose()
    unapproveDisposable?.dispose()
  }

  /**
   * The reload is skipped only on the first resume after an action cleared isFirstLoad; the flag
   * is then restored, so the resume after that reloads again.
   */
  fun onResume()
  {
    if (isFirstLoad) reloadAllTrips(false)
    isFirstLoad = true
  }

  /**
   * An approved or attested trip is resubmitted with its own type and redraw set, which sets
   * approvedState to none on success. An editable private trip under required intention goes to
   * tripsToApproveEvent. Every other trip opens.
   */
  fun openTripOrEdit(trip: Trip)
  {
    when {
      trip.isApprovedOrAttested -> updateTrip(trip, trip.tripType, false, true)
      userSession.isIntentionRequired && trip.isPrivate && trip.isEditable -> tripsToApproveEvent.clearValue()
      else -> tripOpenEvent.value =
          DriverHandleApproveTripsContainer(listOf(trip), null, null)
    }
  }

  /**
   * reloadTelbeNo reads startDate and endDate when it is called, so the fetch uses the passed
   * range. setPeriodDate then resets both fields to the month containing startDate and updates
   * startDateData.
   */
  fun setPeriodRange(startDate: Date, endDate: Date)
  {
    this.startDate = startDate
    this.endDate = endDate
    reloadTrips()
    reloadTelbeNo(true)
    setPeriodDate(startDate)
  }

  /**
   * A null type keeps the trip's current type. alwaysMarkOK and redraw are both true, so success
   * marks the trip approved.
   */
  fun editTripAction(trip: Trip, tripType: UsageType?) {
    updateTrip(trip, tripType ?: trip.tripType, true, true)
  }

  /**
   * The target type is the flipped one. If it is workType for an editable trip while intention is
   * required, tripsToApproveEvent is used; otherwise the trip opens with that target type.
   */
  fun openTripType(trip: Trip)
  {
    val tripType = resolveTripType(trip)
    when {
      userSession.isIntentionRequired && tripType == UsageType.workType && trip.isEditable -> tripsToApproveEvent.clearValue()
      else -> tripOpenEvent.value =
          DriverHandleApproveTripsContainer(listOf(trip), tripType, null)
    }
  }

  /**
   * A null filter keeps the current mode. Only the loaded trips are re-filtered; nothing is
   * fetched.
   */
  fun setRentalSummary(rentalTripsListDataContainer: RentalTripsListDataContainer) {
    setPeriodDate(rentalTripsListDataContainer.periodDate)
    rentalTripsListDataContainer.tripsFilterType?.let {
      currentFilterType.value = it
    }
    refreshTripCount()
  }

  /**
   * Every trip matching by sort time is replaced; with no match, the list is unchanged. The reload
   * rule is the same as in applyTripChange.
   */
  fun replaceTrip(trip: Trip) {
    val updated = trips.map { if (trip.hasSameSortTime(it)) trip else it }
    trips = updated
    refreshTripCount()

    if (isApprovePeriodOpen() && !approvePeriodSource.getLanvoLorCompanyTypes().isEmpty()) {
      reloadAllTrips(false)
    }
  }

  /**
   * Updates the existing trip objects in place, copying fields from the first server trip with the
   * same sort time. approvedState becomes approved for approved or attested trips and none
   * otherwise.
   */
  fun applyTripsFromServer(tripsList: List<Trip>) {
    resetApprovals()
    trips.forEach { trip ->
      tripsList.firstOrNull { trip.hasSameSortTime(it) }?.let { updated ->
        trip.tripType = updated.tripType
        trip.projectId = updated.projectId
        trip.projectName = updated.projectName
        trip.intention = updated.intention
        trip.approvedState = if (updated.isApprovedOrAttested) ApprovalState2.approved else ApprovalState2.none
      }
    }
    // If the intention-less work filter is active and no such trips remain, onUserChanged switches
    // to the all filter so the list does not become empty.
    if (currentFilterType.value == TripsFilterType.onlyWorkWithoutIntention && tripFilter.filterTrips(trips,
            TripsFilterType.onlyWorkWithoutIntention).isEmpty())
      onUserChanged()

    refreshTripCount()

    if (isApprovePeriodOpen() && !approvePeriodSource.getLanvoLorCompanyTypes().isEmpty()) {
      reloadAllTrips(false)
    }
  }

  /**
   * The first branch needs intention required, a workType target and an editable, approved trip.
   * Other approved or attested trips go to tripEvent. Only the remaining trips are updated
   * directly to the flipped type.
   */
  fun editTripWithType(trip: Trip) {
    val tripType = resolveTripType(trip)
    when {
      userSession.isIntentionRequired && tripType == UsageType.workType &&
          trip.isEditable && trip.isApprovedOrAttested -> tripsToApproveEvent.clearValue()
      trip.isApprovedOrAttested -> tripEvent.value = trip
      else -> updateTrip(trip, tripType, false, false)
    }
  }

  /**
   * With nothing selected, every flag stays false. With rentalEnabled, one valid trip sets
   * isComplete; otherwise isValid depends on the trips forming a sequential chain within all
   * trips.
   */
  fun updateSelectionState() {
    val selectedTrips = tripsCalculator.collectSelected((tripsGroups.value ?: emptyList()).toMutableList())
    var isValid = false
    var isComplete = false
    var canApprove = false
    var canDisapprove = false
    var canHandle = false
    var showPrivate = false
    if (selectedTrips.selectedTripsList.size > 0) {
      if (rentalEnabled) {
        if (approvalValidator.isSingleValidTrip(selectedTrips.selectedTripsList)) {
          isComplete = true
        } else {
          isValid = approvalValidator.isSequentialTripChain(selectedTrips.selectedTripsList, trips)
        }
      }
      // In approval mode, pending trips enable approve. Only when none are pending can a fully
      // approved selection enable disapprove, so the two are never both true.
      if (isApprovalModeOn()) {
        if (privateTripChecker.hasTripsPendingApproval(selectedTrips.selectedTripsList)) {
          canApprove = true
        } else if (privateTripChecker.areAllTripsApproved(selectedTrips.selectedTripsList)) {
          canDisapprove = true
        }
      }
      canHandle = workTripChecker.allTripsAuthorized(selectedTrips.selectedTripsList)
      showPrivate = privateEnabled
    }
    summaryDataState.value = DriverTripsListSelectedTripsContainer(selectedTrips.selectedTripsList, selectedTrips.distanceTotal,
                                                                   selectedTrips.tripTimeSec, selectedTrips.stopTimeSec,
                                                                   isValid, isComplete, canApprove, canDisapprove,
                                                                   canHandle, showPrivate)
    // Runs last so hasPendingApproval follows the selection changes that caused this call.
    updateAllTripsSelected()
  }

  /**
   * Acts on the value stored by setPeriodActionFor. approvePeriod and noActionWithInfo both lead
   * to requestApprovePeriod.
   */
  fun checkPeriodAction() {
    when (periodActionData) {
      // Moves to the month of the carried date, clears the data and forces a reload. With a null
      // date, nothing happens.
      PeriodAction.previousNotApproved -> {
        val date = periodActionData.date
        if (date != null) {
          setPeriodDate(date)
          reloadTrips()
          reloadTelbeNo(true)
        }
      }
      PeriodAction.partnerLogin -> onPartnerLoggedIn()
      PeriodAction.approvePeriod -> requestApprovePeriod()
      PeriodAction.noActionWithInfo -> requestApprovePeriod()
      PeriodAction.waitingForData -> reportEvent.clearValue()
      // An empty company list emits nothing.
      PeriodAction.partnerClosed -> {
        val partnerCompanyTypes = periodActionData.partnerCompanyTypes
        if (!partnerCompanyTypes.isEmpty()) {
          partnerCompanyEvent.value = partnerCompanyTypes
        }
      }
      else -> {
      }
    }
  }

  /**
   * The forced reload runs with no machine.
   */
  fun clearMachine()
  {
    machine = null
    reloadTelbeNo(true)
  }

  /**
   * Only protected trips that are not yet approved or attested stay selected; every other selected
   * trip is deselected. For example, with A protected and unapproved, B unprotected, and C
   * protected and approved, only A is kept.
   */
  fun onSendSelectedClicked() {
    val selectedTrips = tripsCalculator.collectSelected((tripsGroups.value ?: emptyList()).toMutableList()).selectedTripsList
    val tripsToApprove = ArrayList<Trip>()
    for (trip in selectedTrips) {
      if (trip.isProtected && !trip.isApprovedOrAttested) {
        tripsToApprove.add(trip)
        continue
      }
      trip.isSelected = false
    }
    refreshSignal.clearValue()
    updateSelectionState()
    // If intention is required and any kept trip is work without an intention, the kept list goes
    // to unapprovedTripsEvent. Otherwise it goes to tripsToReportEvent, even when the list is
    // empty.
    if (userSession.isIntentionRequired && !tripFilter.filterTrips(tripsToApprove, TripsFilterType.onlyWorkWithoutIntention).isEmpty()) {
      unapprovedTripsEvent.value = tripsToApprove
      return
    }
    tripsToReportEvent.value = tripsToApprove
  }
}
