/*
 * Runs the monthly trips approval screen for one selected machine and date. It loads the period's
 * approval permissions, partner report states, odometer summary and toll statistics through
 * reportService, merges them with periodStateCalculator and republishes list items, approval
 * state, approve buttons and a warning header through LiveData and SingleLiveEvent fields.
 * setPeriodInput and setTripsActionState supply the inputs, and onResume or a period change starts
 * a load. approvePeriodAction checks intention and email preconditions, then asks fenviLioLoader
 * or monthReportRepository to generate the report. applyMonthReport turns that result into a
 * message, navigation or partner-selection event. The TripReportBuilder in viewRepresenter
 * supplies the format, filter and toggles and calls back here as TripReportListener.
 */
package tripsreport

import androidx.lifecycle.MutableLiveData
import app.access.UserAccess
import app.approval.ApproveStateUseCase
import app.calibration.CalibrateOdometerFlowInputDataContainer
import app.driver.trips.DriverTripsListInputDataContainer
import app.driver.trips.DriverTripsListTripsApprovePeriodStateContainer
import app.fleet2.ApprovalPermissions
import app.fleet2.LeasingCompany
import app.fleet2.Machine
import app.fleet2.MonthlyReport
import app.fleet2.TripStatistics
import app.fleet2.UsageType
import app.i18n.EmailValidator
import app.i18n.formatDate
import app.i18n.getMonth
import app.i18n.getYear
import app.i18n.normalize
import app.journal.entity.TripOdometerSummary
import app.list.items.ListItemModel
import app.mapping.nameSummary
import app.model.HighlightedText
import app.overview.TripReportBuilder
import app.overview.TripReportListener
import app.partnerstates.PartnerReportResult
import app.partnerstates.PartnerReportStateResult
import app.partnerstates.PeriodAction
import app.partnerstates.PeriodApprovalStatus
import app.partnerstates.TripsApprovePeriodState
import app.rentaltrip.navigation.RentalTripsListDataContainer
import app.model3.MachineInfo
import app.repository.MachineApi
import app.reports.TripsReportLoader
import app.trip.TripApi
import app.trips.ReportApi
import app.trips.report.TripsReportController
import app.trips.report.TripsReportUseCase
import app.trips4.TripFilterMode
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import api.error.ApiErrorCode
import org.koin.core.component.inject
import partner.PartnerManager
import tripsapprove.ApproveMessageBuilder
import tabledetails2.TableDetailsHeaderDescriptionDataContainer as TableDetailsHeaderDescriptionContainer
import tabledetails2.TableDetailsViewModel
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The LiveData fields loading, emptyVisible, onStart, heading, errorEvents, toastMessage,
 * footerVisible, optionChecked and navigateBack are used here but not declared here, so they are
 * inherited.
 */
class TripsApprovalViewModel : TableDetailsViewModel(), TripReportListener {
    /**
     * Only applyLoadedPeriod sets tripsOverview and tollsInfo, so both stay null until the first
     * successful period load.
     */
    private var tripsOverview: TripOdometerSummary? = null
    private var tollsInfo: TripStatistics? = null

    private var resultSubscription: Disposable? = null
    /**
     * Each request type keeps its own subscription, and each is disposed before a new one is
     * assigned, so only the latest request delivers a result.
     */
    private var loaderSubscription: Disposable? = null
    private var emailSubscription: Disposable? = null
    /**
     * Holds the combined approval state and is null until the first combine; readers fall back to
     * PeriodApprovalStatus.unspecified or an empty partner-state map.
     */
    private var periodApprovalResult: TripsApprovePeriodState? = null

    /**
     * Only onOdometerCalibrated sets this to true, and it decides whether the approve button is
     * enabled.
     */
    private var approvalForced = false
    private var selectedPartner: Machine? = null
    /**
     * When selectedPartner or selectedDate is null, loading, approval and most navigation paths
     * return early.
     */
    private var selectedDate: Date? = null
    private var currentApproveState = ApprovalPermissions()
    /**
     * setPeriodInput fills these from the container's shouldForceApproving,
     * shouldReportPartnerManually and shouldForceCalibrateOdometer flags; approveNeverMode
     * defaults to true.
     */
    private var previousPeriodPending = false
    private var loadAllTrips = false
    private var approveNeverMode = true

    val repository: PartnerManager by inject()
    val reportRepository: ReportApi by inject()
    val sessionManager: UserAccess by inject()
    private val machineApi: MachineApi by inject()
    val emailService: TripApi by inject()
    val reportService: TripsReportLoader by inject()
    val periodStateCalculator: ApproveStateUseCase by inject()
    val monthReportRepository: TripsReportController by inject()
    val fenviLioLoader: TripsReportUseCase by inject()
    val summaryBuilder: ApproveMessageBuilder by inject()
    /**
     * Carries a fresh input container for the period the user is sent to.
     */
    val periodRedirect = SingleLiveEvent<TripsReportInputDataContainer>()
    val tripsAlert = SingleLiveEvent<CalibrateOdometerFlowInputDataContainer>()
    val lastDateEvent = SingleLiveEvent<Date>()
    val previousDateEvent = SingleLiveEvent<Date>()
    val nextDateEvent = SingleLiveEvent<Date>()
    val monthOverviewEvent = SingleLiveEvent<DriverTripsListInputDataContainer>()
    val onlyWorkEvent = SingleLiveEvent<RentalTripsListDataContainer>()
    val partnersList = SingleLiveEvent<List<LeasingCompany>>()
    val messageEvent = SingleLiveEvent<String>()
    val noPartnersEvent = SingleLiveEvent<Void>()
    val alreadyApprovedEvent = SingleLiveEvent<Date>()
    val allTripsLockedEvent = SingleLiveEvent<Date>()
    val partnerSelectionEvent = SingleLiveEvent<String>()
    val emailChangeEvent = SingleLiveEvent<String>()
    val invalidEmailEvent = SingleLiveEvent<String>()
    val tripsRefreshEvent = SingleLiveEvent<Void>()
    val invalidPeriodEvent = SingleLiveEvent<Void>()
    val approveConfirmEvent = SingleLiveEvent<Void>()
    val approvePeriodState = MutableLiveData<DriverTripsListTripsApprovePeriodStateContainer>()
    val approveButtonVisible = MutableLiveData<Boolean>()
    val approveButtonEnabled = MutableLiveData<Boolean>()
    private var firstResume = true

    /**
     * Holds the partner report state results from the last period load; combine receives them
     * together with currentApproveState.
     */
    private var quateVel: List<PartnerReportStateResult> = emptyList()
    /**
     * The builder is constructed with this view model as its listener, so its send toggle calls
     * onSendToggled here.
     */
    private var viewRepresenter = TripReportBuilder(this)
    /**
     * Decides what loadExpenses and a successful email check do; setTripsActionState sets it.
     */
    private var tripsActionState = PeriodAction.noAction


    /**
     * The guards run in a fixed order. Work trips without intention are checked first, then rental
     * work trips without intention, then a missing email while sending is on. Each guard emits its
     * own event and stops here, before any loader is touched.
     */
    fun approvePeriodAction(forced: Boolean = false) {
        if (isWaitingForPartner()) {
            emitNoDataEvent()
            return
        }
        if (isWaitingForApproval()) {
            emitInvalidPeriodEvent()
            return
        }
        val description = isAwaitingDescription()
        if (description) {
            // A null value on emailChangeEvent asks the screen to collect an email address.
            emailChangeEvent.setValue(null)
            return
        }
        // Disposes any report request still running before a new one starts.
        monthReportRepository.dispose()
        // A missing partner or date returns silently; loading has not been switched on yet at this
        // point.
        val partner = selectedPartner ?: return
        val date = selectedDate ?: return
        val format = viewRepresenter.getSelectedFileFormat()
        val filter = viewRepresenter.getSelectedTripFilter()
        val sendReport = viewRepresenter.isSendEnabled
        // The work usage type is sent only when tolls can be approved and the rental toggle is on.
        // In every other case rental is null.
        val rental = if (hasApprovableTolls() && viewRepresenter.isRentalEnabled)
            UsageType.workType else null
        loading.setValue(true)
        // Passes the partner states from the last combine, or an empty map before any combine has
        // run.
        val partnerStates =
            if (periodApprovalResult != null) periodApprovalResult!!.partnerStates else HashMap()
        // A forced approval goes through fenviLioLoader. Otherwise monthReportRepository generates
        // the report. Both routes send success to applyMonthReport and failure to showTripsError.
        if (forced) {
            fenviLioLoader.requestReport(partner.machineId,
                date,
                rental,
                sendReport,
                format,
                filter,
                partnerStates,
                { monthPeriodReport: MonthlyReport, fenviLioResults: List<PartnerReportResult>, shouldUpdateRegular: Boolean ->
                    applyMonthReport(monthPeriodReport,
                        fenviLioResults,
                        shouldUpdateRegular)
                },
                { o: Throwable? ->
                    showTripsError(o)
                })
        } else {
            monthReportRepository.generateReport(partner.machineId,
                date,
                rental,
                sendReport,
                format,
                filter,
                partnerStates,
                { monthPeriodReport: MonthlyReport, fenviLioResults: List<PartnerReportResult>, shouldUpdateRegular: Boolean ->
                    applyMonthReport(monthPeriodReport,
                        fenviLioResults,
                        shouldUpdateRegular)
                },
                { o: Throwable ->
                    showTripsError(o)
                })
        }
    }

    /**
     * Disposes the previous check, runs emailService.checkCode on the io scheduler and delivers
     * the result on the main thread. loading turns on at subscription, and the boolean result or
     * the error is routed to the handlers below.
     */
    private fun sendApprovalEmail(email: String) {
        emailSubscription?.dispose()
        val single = emailService.checkCode(email).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.setValue(true) }
        emailSubscription = single.subscribe({
            onApproveResult(it)
        }) {
            onApproveFailed(it)
        }
    }

    /**
     * Null when there is no user session.
     */
    private val userEmail: String?
        get() = sessionManager.userSession?.email

    /**
     * A true result repeats the pending approval action, forced or not according to
     * tripsActionState, so approvePeriodAction evaluates its guards again. A false result shows an
     * UNKNOWN_ERROR ApiException through emptyVisible.
     */
    private fun onApproveResult(result: Boolean) {
        if (result) {
            loading.setValue(false)
            when (tripsActionState) {
                PeriodAction.approvePeriod -> approvePeriodAction()
                PeriodAction.forcedApprovePeriod -> approvePeriodAction(true)
                else -> loading.setValue(false)
            }
        } else {
            loading.setValue(false)
            emptyVisible.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    private fun onApproveFailed(error: Throwable) {
        loading.setValue(false)
        emptyVisible.setValue(error)
    }

    /**
     * False when no partner is selected or when its toll flag is null.
     */
    private fun isTollsAvailable(): Boolean {
        val partner = selectedPartner
        val tollsEnabled = partner?.tollProcessingEnabled
        return tollsEnabled ?: false
    }

    /**
     * Sending stays enabled only when the session has an email. For example, with no session the
     * email becomes "", so sending is disabled.
     */
    private fun updateValidation() {
        val email = userEmail ?: ""
        val valid = email.isNotEmpty()
        viewRepresenter.setSendEnabled(valid)
        viewRepresenter.enableSend()
    }

    /**
     * Both intention checks apply only when the session requires intentions.
     */
    private fun isWaitingForApproval(): Boolean
            = isCompanySelected() && currentApproveState.hasRentalWorkTripsWithoutIntention

    private fun isWaitingForPartner(): Boolean
            = isCompanySelected() && currentApproveState.hasWorkTripsWithoutIntention

    /**
     * True only when sending is on and the session has no email. In that case approvePeriodAction
     * asks for an address instead of generating the report.
     */
    private fun isAwaitingDescription(): Boolean  {
        val email = userEmail ?: ""
        return viewRepresenter.isSendEnabled && email.isEmpty()
    }

    /**
     * Tolls can be approved only when the partner processes tolls, the repository reports multiple
     * companies and at least one login company type exists.
     */
    private fun hasApprovableTolls(): Boolean
            = isTollsAvailable() && hasPartnerAccess() && repository.getLoginCompanyTypes().isNotEmpty()

    private fun publishPartners() {
        partnersList.setValue(repository.getLeaseCompanyTypes())
    }

    private fun emitNoDataEvent() {
        tripsRefreshEvent.call()
    }

    private fun emitInvalidPeriodEvent() {
        invalidPeriodEvent.call()
    }

    /**
     * Builds the list items from the latest overview and toll statistics. The result goes to
     * errorEvents after a load and to toastMessage when sending is toggled.
     */
    private fun buildTripsState(): List<ListItemModel> {
        val email = userEmail
        return viewRepresenter.buildItems(tripsOverview,
            tollsInfo,
            email,
            true,
            isTollsAvailable(),
            hasApprovableTolls(),
            isPartnerLocked)
    }

    /**
     * Before the first combine, the state published here is unspecified with an empty partner map.
     * previousPeriodPending is passed through unchanged.
     */
    private fun publishApproveState() {
        val state =
            if (periodApprovalResult != null) periodApprovalResult!!.internalState else PeriodApprovalStatus.unspecified
        val partnerStates =
            if (periodApprovalResult != null) periodApprovalResult!!.partnerStates else HashMap()
        val container = DriverTripsListTripsApprovePeriodStateContainer(state!!,
            partnerStates,
            previousPeriodPending,
            true)
        approvePeriodState.setValue(container)
    }

    private fun refreshApprovePeriodResult() {
        // Merges the current permissions with the partner results into the state that the publish,
        // button and warning steps read.
        periodApprovalResult = periodStateCalculator.combine(currentApproveState, quateVel)
    }

    private fun isApprovalAction(): Boolean
            = tripsActionState == PeriodAction.approvePeriod
        || tripsActionState == PeriodAction.forcedApprovePeriod

    /**
     * Approval is offered only when the selected machine's id equals the session owner id; a null
     * owner id means no approval.
     */
    private fun isApprovalAvailable(): Boolean = isCurrentPartnerMatched()

    /**
     * The button shows only when approval is available and the pending action is an approval, and
     * it is enabled only after calibration. Without calibration and with approveNeverMode on,
     * approveConfirmEvent fires on every call, so it fires on every refreshTripsState.
     */
    private fun updateApproveButtons() {
        if (isApprovalAvailable() && isApprovalAction()) {
            approveButtonVisible.setValue(true)
            if (!approvalForced) {
                approveButtonEnabled.setValue(false)
                if (approveNeverMode) {
                    approveConfirmEvent.call()
                }
            } else {
                approveButtonEnabled.setValue(true)
            }
        } else {
            approveButtonVisible.setValue(false)
        }
    }

    /**
     * Collects the approval descriptions and adds the no-tolls text only when tolls are available
     * and loaded statistics show zero passages. Null statistics add nothing. Paragraphs are joined
     * with a blank line, and every highlighted phrase is bolded.
     */
    private fun buildTripsWarnings() {
        val message = summaryBuilder.buildDescription(periodApprovalResult)
        val warnings: MutableList<String> = ArrayList()
        warnings.addAll(message.approvingDescriptions)
        if (isTollsAvailable() && tollsInfo != null && tollsInfo!!.totalPassages == 0) {
            val emptyTollsMessage = normalize("no_tolls_registered_message")
            warnings.add(emptyTollsMessage)
        }
        val highlights: MutableList<HighlightedText> = ArrayList()
        for (highlight in message.highlightedPhrases) {
            highlights.add(HighlightedText(highlight, shouldBold = true))
        }
        val container =
            TableDetailsHeaderDescriptionContainer(warnings.joinToString("\n\n"), highlights)
        heading.setValue(container)
    }

    private fun isCurrentPartnerMatched(): Boolean {
        val ownerId = sessionManager.sessionOwnerId
        return ownerId != null && selectedPartner?.machineId == ownerId
    }

    /**
     * The combine step must run first, because the other three steps read periodApprovalResult.
     */
    private fun refreshTripsState() {
        refreshApprovePeriodResult()
        publishApproveState()
        updateApproveButtons()
        buildTripsWarnings()
    }

    private fun isCompanySelected(): Boolean = sessionManager.isIntentionRequired

    /**
     * Trips can be edited when the repository reports multiple companies but no company is
     * selected yet.
     */
    private fun canEditTrips(): Boolean = hasPartnerAccess() && !isTripsLocked

    private val isTripsLocked: Boolean
        get() = repository.hasSelectedCompany()
    private val isPartnerLocked: Boolean
        get() = sessionManager.canExportPdf()

    private fun hasPartnerAccess(): Boolean = repository.hasMultipleCompanies()

    /**
     * Maps the combined state to at most one navigation event and does nothing before the first
     * combine.
     */
    private fun applyPendingActions() {
        if (periodApprovalResult == null) {
            return
        }
        val key = periodApprovalResult!!.internalState
        when (key) {
            PeriodApprovalStatus.alreadyApproved -> {
                alreadyApprovedEvent.call()
            }
            PeriodApprovalStatus.allTripsLockedForCurrentPeriod,
            PeriodApprovalStatus.allTripsLocked -> {
                // A missing overview counts as zero trips. In the locked states, zero trips gives
                // allTripsLockedEvent and any other count gives alreadyApprovedEvent.
                val totalTrips = if (tripsOverview?.totalTripsCount != null) tripsOverview!!.totalTripsCount else 0
                if (totalTrips == 0) {
                    allTripsLockedEvent.call()
                } else {
                    alreadyApprovedEvent.call()
                }
            }
            PeriodApprovalStatus.currentPeriodNotFinished,
            PeriodApprovalStatus.neverCommunicated -> {
                // In these states an event is emitted only when there are no trips.
                val count = if (tripsOverview?.totalTripsCount != null) tripsOverview!!.totalTripsCount else 0
                if (count == 0) {
                    allTripsLockedEvent.call()
                }
            }
            PeriodApprovalStatus.previousNotApproved -> {
                // The previous period is loaded only when the state carries its date and the input
                // asked for it; the machine id is -1 when no partner is selected.
                if (key.date != null) {
                    if (previousPeriodPending) {
                        val machineId = if (selectedPartner != null) selectedPartner!!.machineId else -1
                        loadPeriodSummary(machineId, key.date)
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Does nothing until both a partner and a date are set.
     */
    private fun reloadPeriodState() {
        val partner = selectedPartner ?: return
        val date = selectedDate ?: return
        loadApprovePeriodState(partner, date)
    }

    /**
     * onStart marks the load as running. Tolls are requested only when the partner processes
     * tolls, and loadAllTrips is passed through. Success goes to applyLoadedPeriod and failure to
     * onPeriodLoadFailed.
     */
    private fun loadApprovePeriodState(machine: Machine, date: Date) {
        resultSubscription?.dispose()
        onStart.setValue(true)
        val shouldLoadTolls = isTollsAvailable()
        val companyTypes = repository.getCompanyTypes()
        reportService.loadReport(machine.machineId,
            date,
            shouldLoadTolls,
            companyTypes,
            loadAllTrips,
            { updatedApprovePeriodState: ApprovalPermissions,
              fenviLioStateResults: List<PartnerReportStateResult>,
              tripsOverview: TripOdometerSummary,
              tollsInfo: TripStatistics? ->
                applyLoadedPeriod(updatedApprovePeriodState, fenviLioStateResults, tripsOverview, tollsInfo)
            },
            { error: Throwable ->
                onPeriodLoadFailed(
                    error)
            })
    }

    /**
     * Fetches the permissions for the year and month of the given date, which must not be null;
     * the caller checks the date first. A failure only clears loading and shows no error.
     */
    private fun loadPeriodSummary(machineId: Int, date: Date?) {
        loaderSubscription?.dispose()
        loading.setValue(true)
        val single = reportRepository.getRankingDetails(machineId, getYear(
            date!!), getMonth(date))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        loaderSubscription =
            single.subscribe({ approvePeriod: ApprovalPermissions -> applyApprovePeriodDate(approvePeriod, date) }
            ) { error: Throwable ->
                clearLoadingFlag(
                    error)
            }
    }

    private fun onPeriodLoadFailed(error: Throwable) {
        onStart.setValue(false)
        emptyVisible.setValue(error)
    }

    /**
     * All four values are stored before the items and state are rebuilt, because those steps read
     * them. applyPendingActions runs last because it reads the freshly combined state.
     */
    private fun applyLoadedPeriod(updatedApprovePeriodState: ApprovalPermissions,
                                  fenviLioStateResults: List<PartnerReportStateResult>,
                                  overview: TripOdometerSummary,
                                  tolls: TripStatistics?) {
        onStart.setValue(false)
        tripsOverview = overview
        tollsInfo = tolls
        currentApproveState = updatedApprovePeriodState
        quateVel = fenviLioStateResults
        errorEvents.setValue(buildTripsState())
        refreshTripsState()
        applyPendingActions()
    }

    private fun clearLoadingFlag(error: Throwable) {
        loading.setValue(false)
    }

    /**
     * Copies the current last approved year and month onto the fetched permissions of the earlier
     * period and combines them without partner results.
     */
    private fun applyApprovePeriodDate(approvePeriodState: ApprovalPermissions,
                                       date: Date?) {
        loading.setValue(false)
        approvePeriodState.lastApprovedYear = currentApproveState.lastApprovedYear
        approvePeriodState.lastApprovedMonth = currentApproveState.lastApprovedMonth
        val state = periodStateCalculator.combine(approvePeriodState, emptyList())
        // Only when that period turns out fully locked is its year and month recorded as last
        // approved on the current state. The state is then recombined and refreshed and the
        // pending actions run again; any other outcome changes nothing.
        if (state.internalState == PeriodApprovalStatus.allTripsLocked) {
            currentApproveState.lastApprovedYear = getYear(date!!)
            currentApproveState.lastApprovedMonth = getMonth(date)
            periodApprovalResult = periodStateCalculator.combine(currentApproveState,
                quateVel)
            refreshTripsState()
            applyPendingActions()
        }
    }

    /**
     * Keeps the company types of the partners whose report failed. For example, results for A
     * (success) and B (failure) give [B].
     */
    private fun filterPendingPartners(result: List<PartnerReportResult>): List<LeasingCompany> {
        val items: MutableList<LeasingCompany> = ArrayList()
        for (item in result) {
            if (!item.isSuccess) {
                items.add(item.partnerCompanyType)
            }
        }
        return items
    }

    private fun showTripsError(error: Throwable?) {
        loading.setValue(false)
        emptyVisible.setValue(error)
    }

    /**
     * Success with a non-empty warning emits messageEvent; success without one emits lastDateEvent
     * with the selected date. Failure emits the formatted names of the failed partners, or
     * noPartnersEvent when none failed.
     */
    private fun applyMonthReport(info: MonthlyReport,
                                 result: List<PartnerReportResult>,
                                 shouldUpdateRegular: Boolean) {
        loading.setValue(false)
        if (info.success) {
            val message = info.warningMessage
            if (message != null && message.length > 0) {
                this@TripsApprovalViewModel.messageEvent.setValue(message)
            } else {
                lastDateEvent.setValue(selectedDate)
            }
        } else {
            val pending = filterPendingPartners(result)
            if (pending.isNotEmpty()) {
                val titles = repository.formatCompanyNames(pending)
                partnerSelectionEvent.setValue(titles)
            } else {
                noPartnersEvent.call()
            }
        }
    }

    /**
     * A null container resets every field to its default. Nothing is loaded here; loading waits
     * for onResume or a period change.
     */
    fun setPeriodInput(container: TripsReportInputDataContainer?) {
        selectedPartner = container?.machine
        selectedDate = container?.date
        currentApproveState = container?.approvePeriodState?: ApprovalPermissions()
        previousPeriodPending = container?.shouldForceApproving ?: false
        loadAllTrips = container?.shouldReportPartnerManually ?: false
        approveNeverMode = container?.shouldForceCalibrateOdometer ?: true
    }

    fun setTripsActionState(state: PeriodAction) {
        tripsActionState = state
    }

    /**
     * Each period callback discards the current permissions and reloads for the stored
     * selectedDate, so the loaded state replaces them.
     */
    fun onPeriodStartChanged(start: Date) {
        currentApproveState = ApprovalPermissions()
        reloadPeriodState()
    }

    fun onPeriodEndChanged(end: Date) {
        currentApproveState = ApprovalPermissions()
        reloadPeriodState()
    }

    fun onPeriodDateChanged(date: Date) {
        currentApproveState = ApprovalPermissions()
        reloadPeriodState()
    }

    /**
     * Once set, approvalForced stays true for the life of this view model, so the approve button
     * is enabled after the reload.
     */
    fun onOdometerCalibrated(odometerValue: Double) {
        approvalForced = true
        reloadPeriodState()
    }

    /**
     * Opens the calibration flow for the selected machine and does nothing without one.
     */
    fun showPartnerAlert() {
        val machine = selectedPartner ?: return
        val container = CalibrateOdometerFlowInputDataContainer(machine.machineId, null, false)
        tripsAlert.setValue(container)
    }

    /**
     * These date events carry the current selectedDate; the receiver decides which period to show.
     */
    fun emitPreviousDate() {
        previousDateEvent.setValue(selectedDate)
    }

    fun emitNextDate() {
        nextDateEvent.setValue(selectedDate)
    }

    fun emitLastDate() {
        lastDateEvent.setValue(selectedDate)
    }

    /**
     * Only an address that passes EmailValidator reaches checkCode. Any other address is echoed
     * through invalidEmailEvent.
     */
    fun onEmailEntered(email: String) {
        if (EmailValidator.isValid(email)) {
            sendApprovalEmail(email)
        } else {
            invalidEmailEvent.setValue(email)
        }
    }

    fun onEmailChanged(email: String) {
        emailChangeEvent.setValue(email)
    }

    /**
     * Describes the signed-in user as the driver; nothing is emitted when there is no user.
     */
    fun emitOnlyWorkIntention() {
        val user = sessionManager.getUser() ?: return
        val filter = TripFilterMode.onlyWorkWithoutIntention
        val driver = MachineInfo().apply { id = user.id; name = user.name; driverId = user.userId; driverName = user.fullName }
        val container = RentalTripsListDataContainer(driver, filter, selectedDate)
        onlyWorkEvent.setValue(container)
    }

    /**
     * The machine id is null when no partner is selected.
     */
    fun emitMonthOverview() {
        val machineId = if (selectedPartner != null) selectedPartner!!.machineId else null
        val filter = TripFilterMode.onlyWorkWithoutIntention
        val container = DriverTripsListInputDataContainer(machineId, selectedDate, filter, true)
        monthOverviewEvent.setValue(container)
    }

    /**
     * Publishes the partner summary, clears navigateBack, updates send validation and refreshes
     * the state. It then sets the footer to the localized prefix followed by the month name and
     * four-digit year with its first letter in upper case.
     */
    fun updateTitle() {
        val partner = selectedPartner
        val partnerInfo = if (partner != null) nameSummary(partner) else null
        optionChecked.setValue(partnerInfo)
        navigateBack.setValue(null)
        updateValidation()
        refreshTripsState()
        val text = if (selectedDate != null)
            selectedDate!!.formatDate("MMMM yyyy").replaceFirstChar { it.uppercase() } ?: ""
        else ""
        val heading = normalize("approving_for") + " " + text
        footerVisible.setValue(heading)
        // Because this runs after refreshTripsState, it replaces the warning header just built
        // with an empty one.
        this.heading.setValue(TableDetailsHeaderDescriptionContainer(null, emptyList()))
    }

    /**
     * Disposes both report loaders and both stored subscriptions together with the base class
     * cleanup.
     */
    override fun onCleared() {
        super.onCleared()
        reportService.dispose()
        monthReportRepository.dispose()
        loaderSubscription?.dispose()
        emailSubscription?.dispose()
    }

    override fun onSendToggled(representer: TripReportBuilder, active: Boolean) {
        // A send toggle rebuilds the items, so the email-dependent rows follow the toggle.
        toastMessage.setValue(buildTripsState())
    }

    /**
     * When trips can be edited, the partner list is published and the pending action is skipped.
     * Otherwise the pending action decides what happens next.
     */
    override fun loadExpenses() {
        if (canEditTrips()) {
            publishPartners()
            return
        }
        when (tripsActionState) {
            PeriodAction.previousNotApproved -> {
                // Redirects to the unapproved period with fresh permissions and the same three
                // flags. Nothing happens without a date or partner.
                val date = tripsActionState.date ?: return
                val partner = selectedPartner ?: return
                val state = ApprovalPermissions()
                val reminder = previousPeriodPending
                val loadAll = loadAllTrips
                val forced = approveNeverMode
                val container = TripsReportInputDataContainer(partner, date, state, reminder, loadAll, forced)
                periodRedirect.setValue(container)
            }
            PeriodAction.partnerLogin -> {
                publishPartners()
            }
            PeriodAction.approvePeriod -> {
                approvePeriodAction()
            }
            PeriodAction.forcedApprovePeriod -> {
                approvePeriodAction(true)
            }
            else -> {}
        }
    }

    /**
     * An empty list of logged-in types causes no reload.
     */
    fun onPartnerTypesChanged(loggedInPartnerCompanyTypes: List<LeasingCompany?>) {
        if (loggedInPartnerCompanyTypes.isNotEmpty()) {
            reloadPeriodState()
        }
    }

    /**
     * Reloads the period on every resume, including the first.
     */
    fun onResume() {
        reloadPeriodState()
        firstResume = false
    }

    override fun onRefresh() {}
}
