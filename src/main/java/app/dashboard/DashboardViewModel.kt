package app.dashboard

import app.analytics.AnalyticsApi
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.access.UserAccess
import app.device.Device
import app.fleet2.MachineWithPosition
import app.fleet2.MenuItem2
import app.fleet2.ReportPeriodType
import app.i18n.formatDate
import app.i18n.isSameMonth
import app.i18n.normalize
import app.locale2.DeviceLocaleInfo
import app.machines3.ModuleItem
import app.machines3.QuickActionMenuItemType
import app.mapping.extractParenthesizedText
import app.notification2.NotificationScreen
import app.push.token.SettingsStorage
import app.support.intercom.SupportChat
import app.trip.TripApi
import app.util.SingleLiveEvent
import coachmark.CoachMarkConfig
import impersonation.ImpersonationManager
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DashboardViewModel : ViewModel(), KoinComponent {

    private val sessionManager: UserAccess by inject()
    private val vehicleRepository: TripApi by inject()
    private val tripManager: SettingsStorage by inject()
    private val offlineQueue: ImpersonationManager by inject()

    private val analyticsLogger: AnalyticsApi by inject()
    private val localeProvider: DeviceLocaleInfo by inject()

    private val timeTracker: SupportChat by inject()

    private var refreshScheduled = false
    private var initialChecksDone = false
    private var userDataSubscription: Disposable? = null
    private var unreadCountSubscription: Disposable? = null
    private var checkedInVehicle: MachineWithPosition? = null
    private var pendingModuleItem: ModuleItem? = null
    private var pendingNotice: NotificationScreen? = null

    private val maxPromptCount = 2

    private val moduleItems = MutableLiveData<List<ModuleItem>>()
    private val deviceSelectedEvent = SingleLiveEvent<Device>()
    private val fleetEvent = SingleLiveEvent<Void>()
    private val multipleModulesEvent = SingleLiveEvent<Void>()
    private val errorEvent = SingleLiveEvent<Throwable>()
    private val dailyCheckEvent = SingleLiveEvent<Void>()
    private val installationEvent = SingleLiveEvent<Void>()
    private val toolInstallationEvent = SingleLiveEvent<Void>()
    private val expensesEvent = SingleLiveEvent<Void>()
    private val documentsEvent = SingleLiveEvent<Void>()
    private val machinesEvent = SingleLiveEvent<Void>()
    private val temperatureEvent = SingleLiveEvent<Void>()
    private val timeFillingEvent = SingleLiveEvent<Void>()
    private val operationEvent = SingleLiveEvent<Void>()
    private val myTripsEvent = SingleLiveEvent<Void>()
    private val manageJournalEvent = SingleLiveEvent<Void>()
    private val vehicleControlEvent = SingleLiveEvent<Void>()
    private val workOrderEvent = SingleLiveEvent<Void>()
    private val rentalEvent = SingleLiveEvent<Void>()
    private val myCarEvent = SingleLiveEvent<Void>()
    private val valraLioEvent = SingleLiveEvent<Void>()
    private val checkoutEvent = SingleLiveEvent<Void>()
    private val checkInEvent = SingleLiveEvent<Void>()
    private val drivingBehaviourEvent = SingleLiveEvent<Void>()
    private val myToolsEvent = SingleLiveEvent<Void>()
    private val toolsEvent = SingleLiveEvent<Void>()
    private val driverIdLightEvent = SingleLiveEvent<Void>()
    private val mainMenuEvent = SingleLiveEvent<Void>()
    private val oldJournalEvent = SingleLiveEvent<Void>()
    private val checkedInVehicleEvent = SingleLiveEvent<MachineWithPosition>()
    private val noModuleEvent = SingleLiveEvent<Void>()
    private val refreshEvent = SingleLiveEvent<Void>()
    private val navigateTripEvent = SingleLiveEvent<Void>()

    private val navigateCheckInEvent = SingleLiveEvent<Void>()

    private val navigateCheckoutEvent = SingleLiveEvent<Void>()

    private val initialPromptEvent = SingleLiveEvent<Void>()

    private val garmeTiaEvent = SingleLiveEvent<Void>()

    private val deviceFoundEvent = SingleLiveEvent<Device>()

    private val resetEvent = SingleLiveEvent<Void>()

    private val pendingNoticeEvent = SingleLiveEvent<NotificationScreen>()

    private val refreshRequestEvent = SingleLiveEvent<Void>()

    private val reloadEvent = SingleLiveEvent<Void>()

    private val noDevicesFlag = MutableLiveData<Boolean>()

    private val checkedInFlag = MutableLiveData<Boolean>()

    private val loadingFlag = MutableLiveData<Boolean>()

    private val checkInStatus = MutableLiveData<DriverIdLightButtonDataContainer>()

    private val unreadCount = MutableLiveData<Int>()

    /**
     * Requests a refresh of dashboard data.
     */
    private fun requestRefresh() {
        // Every Void event in this class is fired through clearValue().
        refreshRequestEvent.clearValue()
    }

    /**
     * Indicates whether the driver light button coach mark is due for a signed-in user.
     */
    private fun canCheckOut(): Boolean {
        if (!hasSession()) return false
        return tripManager.shouldShowMainMenuGarmeTiaButtonCoachMark()
    }

    /**
     * Indicates whether the quick action menu button coach mark is due.
     */
    private fun isTripActive(): Boolean {
        return tripManager.shouldShowMainMenuQuickActionMenuButtonCoachMark()
    }

    /**
     * Indicates whether the create-account coach mark is due for a trial account.
     */
    private fun hasPendingVehicleCheck(): Boolean {
        if (!sessionManager.isTrialAccount) return false
        return tripManager.shouldShowMainMenuCreateAccountCoachMark()
    }

    /**
     * Updates visibility of devices prompt when no modules exist.
     */
    private fun showNoDevicesIfEmpty() {
        if (sessionManager.moduleList.isEmpty()) {
            noDevicesFlag.value = true
        }
    }

    /**
     * Routes to the selected module screen by its module type.
     *
     * @param moduleItem Selected module.
     */
    private fun openModule(moduleItem: ModuleItem) {
        // Types with no case do nothing.
        when (moduleItem.moduleType) {
            // The driver-ID light, driving behaviour and the old journal need an active device.
            // Without one, the item is parked in pendingModuleItem and the vehicle login opens
            // instead; clearPendingModule later replays it, so the two mappings must stay consistent.
            MenuItem2.driverIdLight -> if (hasActiveDevice()) driverIdLightEvent.clearValue()
            else {
                pendingModuleItem = moduleItem
                myToolsEvent.clearValue()
            }
            MenuItem2.drivingBehaviour -> if (hasActiveDevice()) drivingBehaviourEvent.clearValue()
            else {
                pendingModuleItem = moduleItem
                myToolsEvent.clearValue()
            }
            // The device check only applies when both role flags are true. Otherwise the journal
            // opens directly, even with no active device.
            MenuItem2.oldValleVel -> if (hasPassengerRole() && hasDriverRole()) {
                if (hasActiveDevice()) oldJournalEvent.clearValue()
                else {
                    pendingModuleItem = moduleItem
                    myToolsEvent.clearValue()
                }
            } else oldJournalEvent.clearValue()
            MenuItem2.dailyCheck -> dailyCheckEvent.clearValue()
            MenuItem2.toolInstallation -> toolInstallationEvent.clearValue()
            MenuItem2.myTools -> toolsEvent.clearValue()
            MenuItem2.expenses -> expensesEvent.clearValue()
            MenuItem2.documents -> documentsEvent.clearValue()
            MenuItem2.machines -> machinesEvent.clearValue()
            MenuItem2.temperature -> temperatureEvent.clearValue()
            MenuItem2.timeFilling -> timeFillingEvent.clearValue()
            MenuItem2.operation -> operationEvent.clearValue()
            MenuItem2.myTrips -> myTripsEvent.clearValue()
            MenuItem2.manageJournal -> manageJournalEvent.clearValue()
            MenuItem2.vehicleControl -> vehicleControlEvent.clearValue()
            MenuItem2.workOrder -> workOrderEvent.clearValue()
            MenuItem2.rental -> rentalEvent.clearValue()
            MenuItem2.myCar -> myCarEvent.clearValue()
            MenuItem2.valraLio -> valraLioEvent.clearValue()
            MenuItem2.installation -> fleetEvent.clearValue()
            MenuItem2.mainMenu -> mainMenuEvent.clearValue()
            else -> Unit
        }
    }

    /**
     * Ends an active impersonation. It does nothing otherwise.
     */
    private fun syncOfflineQueue() {
        if (offlineQueue.isImpersonationActive) {
            offlineQueue.endImpersonation()
        }
    }

    /**
     * Logs user details at most once per calendar month. A null stored date means never sent. For
     * example, last sent in March and today in April sends again, while two dates in April do not.
     */
    private fun sendUserDetails() {
        val today = Date()
        val lastSent = tripManager.getUserDetailsLogDate()

        if (lastSent == null || !lastSent.isSameMonth(today)) {

            // Device language details
            val deviceInfo = String.format(
                "Device: %s / User: %s",
                localeProvider.getLanguage2(),
                sessionManager.userSession?.language?.idSuffix ?: "UnknownLanguage"
            )

            // Device timezone details
            val timezoneInfo = String.format(
                "Device: %s / User: %s",
                localeProvider.getUtcOffset(),
                sessionManager.userSession?.timezone
                    ?.extractParenthesizedText()
                    ?: "UnknownTimeZone"
            )

            // Server details
            val serverInfo = sessionManager.apiEndpoint ?: "UnknownServer"

            // The map keys become analytics parameter names, so renaming them changes what is
            // reported.
            val detailsMap = UserDetailsMap(serverInfo, deviceInfo, timezoneInfo)

            // Log the event to the analytics logger
            analyticsLogger.logEvent("UserDetails", detailsMap)

            // Update the last sent date
            tripManager.setUserDetailsLogDate(today)
        }
    }

    /**
     * Builds the button text from the cached vehicle. Without a session, only checkedInFlag is
     * updated and checkInStatus keeps its old value.
     */
    private fun updateCheckInStatus() {
        if (hasSession()) {
            checkedInFlag.value = true
            val vehicle = checkedInVehicle
            if (vehicle != null) {
                val endType = when {
                    vehicle.automaticallyDriverLogoutType == ReportPeriodType.endDate -> {
                        val date = vehicle.automaticallyDriverLogoutUntilDate
                        // A missing end date leaves an empty slot in the localized string rather
                        // than failing.
                        val dateStr = date?.formatDate("dd/MM/yyyy, HH:mm") ?: ""
                        String.format(normalize("checked_into_vehicle_until_date"), dateStr)
                    }

                    vehicle.automaticallyDriverLogoutType == ReportPeriodType.tripCount -> {
                        normalize("checked_into_vehicle_until_next_trip_ends")
                    }

                    else -> normalize("checked_into_vehicle_until_manual_checkout")
                }
                val label = String.format(
                    normalize("checked_into_vehicle"),
                    vehicle.registrationNumber ?: ""
                )
                // Label and end condition are joined with one space, e.g. "<label> <until text>".
                val status = "$label $endType"
                checkInStatus.value = DriverIdLightButtonDataContainer(true, status)
            } else {
                checkInStatus.value = DriverIdLightButtonDataContainer(
                    false,
                    normalize("check_in_as_driver")
                )
            }
        } else {
            checkedInFlag.value = false
        }
    }

    /**
     * Shows the locally cached vehicle first, then fetches from the network only when forced or
     * when a selected id exists.
     */
    private fun loadCheckedInState(forceRefresh: Boolean, showLoading: Boolean) {
        if (hasSession()) {
            checkedInVehicle = sessionManager.recommendedDevice
            updateCheckInStatus()
            checkedInFlag.value = true

            if (forceRefresh || hasVehicleId()) {
                // startSession passes false, so a background fetch does not show the spinner.
                // onCheckInLoaded or onSyncFailure always clears it.
                if (showLoading) loadingFlag.value = true
                subscribeDeviceData()
            }
        } else {
            checkedInFlag.value = false
        }
    }

    /**
     * The total is the sum of both sources, e.g. 3 + 2 shows 5.
     */
    private fun updateTripCount() {
        val userMessages = sessionManager.userId
        val supportMessages = timeTracker.getUnreadCount()
        unreadCount.value = userMessages + supportMessages
    }

    /**
     * Failures only stop the spinner. The cached check-in state stays as it was.
     */
    private fun onSyncFailure(e: Throwable) {
        loadingFlag.value = false
    }

    /**
     * Impersonation ends before the module check, so the empty check uses the restored session's
     * modules.
     */
    private fun resetAndReload() {
        syncOfflineQueue()
        showNoDevicesIfEmpty()
        reloadEvent.clearValue()
    }

    private fun onCheckInLoaded(vehicle: MachineWithPosition?) {
        loadingFlag.value = false
        checkedInVehicle = vehicle
        updateCheckInStatus()
    }

    private fun subscribeUnreadCount() {
        // Disposes the previous stream first so repeated calls do not stack duplicate callbacks.
        unreadCountSubscription?.dispose()
        unreadCountSubscription = vehicleRepository.getTripCount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { count -> onUnreadCountChanged(count) },
                { error -> ignoreError(error) })
    }

    private fun ignoreError(e: Throwable) {}

    private fun onUnreadCountChanged(count: Int) {
        updateTripCount()
    }

    private fun hasSession(): Boolean = sessionManager.isSessionValid

    private fun subscribeDeviceData() {
        // Disposes any earlier fetch so only the latest result updates state.
        userDataSubscription?.dispose()
        userDataSubscription = vehicleRepository.getTripStatus()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { status -> onCheckInLoaded(status.machine) }, { error -> onSyncFailure(error) })
    }

    /**
     * A value of -1 counts as no selection, the same as null.
     */
    private fun hasVehicleId(): Boolean {
        val id = sessionManager.selectedId
        return id != null && id != -1
    }

    private fun hasDriverRole(): Boolean = sessionManager.userSession?.enableDriverIdLight == true

    /**
     * Returns checked-in status events.
     */
    fun getCheckedInFlag(): MutableLiveData<Boolean> = checkedInFlag

    private fun hasPassengerRole(): Boolean = sessionManager.userSession?.isDriver == true

    /**
     * A value of -1 counts as no owner, the same as null. This gates the driver-ID light, driving behaviour and old journal in
     * openModule.
     */
    private fun hasActiveDevice(): Boolean {
        val sessionOwnerId = sessionManager.sessionOwnerId
        return sessionOwnerId != null && sessionOwnerId != -1
    }

    /**
     * Logs in to the support chat when it has a valid session.
     */
    private fun releaseTimeTracker() {
        if (timeTracker.hasValidSession()) {
            timeTracker.login()
        }
    }

    /**
     * Returns events for initial prompt flow.
     */
    fun getInitialPromptEvent(): SingleLiveEvent<Void> = initialPromptEvent
    
    /**
     * Returns events for trip navigation.
     */
    fun getNavigateTripEvent(): SingleLiveEvent<Void> = navigateTripEvent

    /**
     * Returns events for check-in navigation.
     */
    fun getNavigateCheckInEvent(): SingleLiveEvent<Void> = navigateCheckInEvent

    /**
     * Returns events for refresh state.
     */
    fun getRefreshEvent(): SingleLiveEvent<Void> = refreshEvent

    /**
     * Returns events for my car navigation.
     */
    fun getMyCarEvent(): SingleLiveEvent<Void> = myCarEvent

    /**
     * Returns events for dashboard reset.
     */
    fun getResetEvent(): SingleLiveEvent<Void> = resetEvent

    /**
     * Returns events for selected device.
     */
    fun getDeviceSelectedEvent(): SingleLiveEvent<Device> = deviceSelectedEvent

    /**
     * Returns events for tool installation navigation.
     */
    fun getToolInstallationEvent(): SingleLiveEvent<Void> = toolInstallationEvent

    /**
     * Returns events for machines navigation.
     */
    fun getMachinesEvent(): SingleLiveEvent<Void> = machinesEvent

    fun getTemperatureEvent(): SingleLiveEvent<Void> = temperatureEvent

    fun getTimeFillingEvent(): SingleLiveEvent<Void> = timeFillingEvent

    /**
     * Returns events for my fleet navigation.
     */
    fun getValraLioEvent(): SingleLiveEvent<Void> = valraLioEvent

    /**
     * Returns events for work order navigation.
     */
    fun getWorkOrderEvent(): SingleLiveEvent<Void> = workOrderEvent

    /**
     * Returns events for my tools navigation.
     */
    fun getMyToolsEvent(): SingleLiveEvent<Void> = myToolsEvent

    /** The my-tools tile's event: it opens the tools module. */
    fun getToolsEvent(): SingleLiveEvent<Void> = toolsEvent

    /**
     * Returns events for installations navigation.
     */
    fun getInstallationEvent(): SingleLiveEvent<Void> = installationEvent

    /**
     * Returns unread messages count state.
     */
    fun getUnreadCount(): MutableLiveData<Int> = unreadCount

    /**
     * Returns check-in button data container.
     */
    fun getCheckInStatus(): MutableLiveData<DriverIdLightButtonDataContainer> = checkInStatus

    /**
     * Returns pending notice event.
     */
    fun getPendingNoticeEvent(): SingleLiveEvent<NotificationScreen> = pendingNoticeEvent

    /**
     * Returns current module items.
     */
    fun getModuleItems(): MutableLiveData<List<ModuleItem>> = moduleItems

    /**
     * Returns request refresh event.
     */
    fun getRefreshRequestEvent(): SingleLiveEvent<Void> = refreshRequestEvent

    /**
     * Returns loading state.
     */
    fun getLoadingFlag(): MutableLiveData<Boolean> = loadingFlag

    /**
     * Returns reload event.
     */
    fun getReloadEvent(): SingleLiveEvent<Void> = reloadEvent

    /**
     * Returns no-devices state.
     */
    fun getNoDevicesFlag(): MutableLiveData<Boolean> = noDevicesFlag

    /**
     * Returns event for multiple modules.
     */
    fun getMultipleModulesEvent(): SingleLiveEvent<Void> = multipleModulesEvent

    /**
     * Returns rental navigation event.
     */
    fun getRentalEvent(): SingleLiveEvent<Void> = rentalEvent

    /**
     * Returns expenses navigation event.
     */
    fun getExpensesEvent(): SingleLiveEvent<Void> = expensesEvent

    /**
     * Returns checkout navigation event.
     */
    fun getNavigateCheckoutEvent(): SingleLiveEvent<Void> = navigateCheckoutEvent

    /**
     * Returns checked-in vehicle event.
     */
    fun getCheckedInVehicleEvent(): SingleLiveEvent<MachineWithPosition> = checkedInVehicleEvent

    /**
     * Returns no-module event.
     */
    fun getNoModuleEvent(): SingleLiveEvent<Void> = noModuleEvent

    /**
     * Returns driving behaviour navigation event.
     */
    fun getDrivingBehaviourEvent(): SingleLiveEvent<Void> = drivingBehaviourEvent

    /**
     * Returns operation navigation event.
     */
    fun getOperationEvent(): SingleLiveEvent<Void> = operationEvent

    /**
     * Returns fleet navigation event.
     */
    fun getFleetEvent(): SingleLiveEvent<Void> = fleetEvent

    /**
     * Returns driver light navigation event.
     */
    fun getGarmeTiaEvent(): SingleLiveEvent<Void> = garmeTiaEvent

    /**
     * Returns discovered device event.
     */
    fun getDeviceFoundEvent(): SingleLiveEvent<Device> = deviceFoundEvent

    /**
     * Returns checkout navigation event.
     */
    fun getCheckoutEvent(): SingleLiveEvent<Void> = checkoutEvent

    /**
     * Returns check-in navigation event.
     */
    fun getCheckInEvent(): SingleLiveEvent<Void> = checkInEvent

    /**
     * Returns documents navigation event.
     */
    fun getDocumentsEvent(): SingleLiveEvent<Void> = documentsEvent

    /**
     * Returns vehicle control navigation event.
     */
    fun getVehicleControlEvent(): SingleLiveEvent<Void> = vehicleControlEvent

    /**
     * Returns driver ID light navigation event.
     */
    fun getDriverIdLightEvent(): SingleLiveEvent<Void> = driverIdLightEvent

    /**
     * Returns main menu navigation event.
     */
    fun getMainMenuEvent(): SingleLiveEvent<Void> = mainMenuEvent

    /**
     * Returns daily check navigation event.
     */
    fun getDailyCheckEvent(): SingleLiveEvent<Void> = dailyCheckEvent

    /**
     * Returns manage journal navigation event.
     */
    fun getManageJournalEvent(): SingleLiveEvent<Void> = manageJournalEvent

    /**
     * Returns generic error event.
     */
    fun getErrorEvent(): SingleLiveEvent<Throwable> = errorEvent

    /**
     * Returns old journal navigation event.
     */
    fun getOldJournalEvent(): SingleLiveEvent<Void> = oldJournalEvent

    /**
     * Returns my trips navigation event.
     */
    fun getMyTripsEvent(): SingleLiveEvent<Void> = myTripsEvent

    /**
     * Logs user details, refreshes modules and check-in state.
     */
    fun finishSetup() {
        sendUserDetails()
        // Reset first. Only showNoDevicesIfEmpty sets the flag back to true.
        noDevicesFlag.value = false
        moduleItems.value = sessionManager.moduleList
        loadCheckedInState(forceRefresh = false, showLoading = true)
        releaseTimeTracker()
    }

    /**
     * Verifies no-device prompt visibility.
     */
    fun checkNoDevices() {
        showNoDevicesIfEmpty()
    }

    /**
     * Opens the pending module selection and clears it.
     */
    fun clearPendingModule() {
        // The pending item is dropped afterwards whether or not its type produced an event.
        pendingModuleItem?.let { item ->
            when (item.moduleType) {
                MenuItem2.driverIdLight -> driverIdLightEvent.clearValue()
                MenuItem2.drivingBehaviour -> drivingBehaviourEvent.clearValue()
                MenuItem2.oldValleVel -> oldJournalEvent.clearValue()
                else -> Unit
            }
        }
        pendingModuleItem = null
    }

    /**
     * Starts dashboard session.
     */
    fun startSession() {
        syncOfflineQueue()
        moduleItems.value = sessionManager.moduleList
        scheduleRefresh()
        updateTripCount()
        subscribeUnreadCount()
        loadCheckedInState(false, false)
    }

    /**
     * Refreshes check-in state with loading.
     */
    fun refreshCheckedIn() {
        loadCheckedInState(true, true)
    }

    /**
     * Publishes checked-in vehicle event.
     */
    fun publishCheckedInVehicle() {
        // With no cached vehicle, the no-module event fires instead.
        val vehicle = checkedInVehicle
        if (vehicle != null) {
            checkedInVehicleEvent.value = vehicle
        } else {
            noModuleEvent.clearValue()
        }
    }

    /**
     * Dismisses the selected device state.
     */
    fun dismissDevice() {
        deviceSelectedEvent.clearValue()
    }

    /**
     * Selects a device.
     *
     * @param device Selected device.
     */
    fun selectDevice(device: Device) {
        deviceSelectedEvent.value = device
    }

    /**
     * Triggers a refresh action.
     */
    fun triggerRefresh() {
        refreshEvent.clearValue()
    }

    /**
     * Clears the default module selection.
     */
    fun clearTripSelection() {
        // A null default marked as processed keeps evaluateNextStep from showing the
        // multiple-modules prompt.
        tripManager.setDefaultModule(null)
        tripManager.setDefaultModuleProcessed(true)
    }

    /**
     * Triggers reset event.
     */
    fun triggerReset() {
        resetEvent.clearValue()
    }

    /**
     * Triggers checkout event.
     */
    fun triggerCheckout() {
        checkoutEvent.clearValue()
    }

    /**
     * Triggers checkin event.
     */
    fun triggerCheckIn() {
        checkInEvent.clearValue()
    }

    /**
     * Resets current device selection.
     */
    fun resetDevice() {
        deviceSelectedEvent.clearValue()
    }

    /**
     * Handles session restart.
     */
    fun onSessionRestart() {
        // Allows scheduleRefresh to post again for the new session.
        refreshScheduled = false
        val launches = tripManager.getAmountOfLoggedInLaunches()
        // This counter feeds the maxPromptCount check in evaluateNextStep.
        tripManager.setAmountOfLoggedInLaunches(launches + 1)
        // Zeroed until the next updateTripCount recomputes it.
        unreadCount.value = 0
        moduleItems.value = sessionManager.moduleList
        resetAndReload()
    }

    /**
     * Triggers refresh on resume.
     */
    fun requestRefreshOnResume() {
        requestRefresh()
    }

    /**
     * Marks the coach mark from the given metadata as shown and continues the flow.
     *
     * @param coachMark Coach mark metadata.
     */
    fun applyDeviceSwitch(coachMark: CoachMarkConfig?) {
        // A null config or an unknown target changes no flag, but the flow still continues.
        when (coachMark?.targetId?.let { QuickActionMenuItemType.fromType(it) }) {
            // Clearing the flag before evaluateNextStep stops the same coach-mark step from being
            // chosen again.
            QuickActionMenuItemType.quickActionMenuButton ->
                tripManager.setShouldShowMainMenuQuickActionMenuButtonCoachMark(false)

            QuickActionMenuItemType.quickActionMenuCreateAccount ->
                tripManager.setShouldShowMainMenuQuickActionMenuCreateAccountCoachMark(false)

            QuickActionMenuItemType.garmeTiaButton ->
                tripManager.setShouldShowMainMenuGarmeTiaButtonCoachMark(false)

            else -> Unit
        }
        evaluateNextStep()
    }

    /**
     * Continues navigation flow.
     */
    fun continueFlow() {
        evaluateNextStep()
    }

    /**
     * Resumes navigation flow.
     */
    fun resumeFlow() {
        evaluateNextStep()
    }

    /**
     * Opens a selected module item.
     *
     * @param moduleItem Module item.
     */
    fun openModuleItem(moduleItem: ModuleItem) {
        openModule(moduleItem)
    }

    /**
     * Sets pending notice value.
     *
     * @param notice Pending notice.
     */
    fun setPendingNotice(notice: NotificationScreen?) {
        pendingNotice = notice
    }

    /**
     * Refreshes trip count state.
     */
    fun refreshTripCount() {
        updateTripCount()
    }

    /**
     * Updates trip count state on demand.
     */
    fun updateTripCountNow() {
        updateTripCount()
    }

    /**
     * Opens the last selected default module, if any.
     */
    fun openPendingModule() {
        tripManager.getLastSelectedDefaultModule()?.let(::openModule)
    }

    /**
     * Picks at most one next step per call, in priority order, and each branch returns. Callers
     * re-enter through continueFlow, resumeFlow, applyDeviceSwitch and the delayed post in
     * scheduleRefresh to advance further.
     */
    private fun evaluateNextStep() {
        if (isTripActive()) {
            navigateTripEvent.clearValue(); return
        }
        if (hasPendingVehicleCheck()) {
            navigateCheckInEvent.clearValue(); return
        }
        if (canCheckOut()) {
            navigateCheckoutEvent.clearValue(); return
        }
        // The first pass after the coach marks only shows the push tip or requests a refresh.
        // Later steps run from the next call on.
        if (!initialChecksDone) {
            if (tripManager.shouldDisplayPushNotificationsTip()) {
                tripManager.setShouldDisplayPushNotificationsTip(false)
                initialPromptEvent.clearValue()
            } else requestRefresh()
            initialChecksDone = true
            return
        }
        val notice = pendingNotice
        // pendingNotice is not cleared here, so this branch wins on every call until
        // setPendingNotice(null) is called.
        if (notice != null) {
            pendingNoticeEvent.value = notice; return
        }
        val device = sessionManager.userInfo?.getRecommendedDeviceForInstall()
        if (device != null) {
            deviceFoundEvent.value = device; return
        }
        // The tip flag is cleared even when garmeTiaEvent is not fired, so this branch runs at
        // most once while the flag stays false.
        if (tripManager.shouldDisplayAlbeRiaTip()) {
            if (!sessionManager.hasValidUserId()) garmeTiaEvent.clearValue()
            tripManager.setShouldDisplayAlbeRiaTip(false); return
        }
        val items = moduleItems.value ?: emptyList<ModuleItem>()
        // A single module becomes the default, is marked processed, and opens, so the
        // multiple-modules prompt never shows for it.
        if (items.size == 1) {
            tripManager.setDefaultModule(items.get(0))
            tripManager.setDefaultModuleProcessed(true)
            openModule(items.get(0)); return
        }
        // The prompt needs more than one module, an unprocessed default, and at least
        // maxPromptCount logged-in launches. For example, it is skipped while the stored count is
        // 1 and allowed once onSessionRestart raises it to 2.
        if (items.size > 1 && !tripManager.isDefaultModuleProcessed() && tripManager.getAmountOfLoggedInLaunches() >= maxPromptCount) {
            multipleModulesEvent.clearValue(); return
        }
        val lastModule = tripManager.getLastSelectedDefaultModule()
        // The remembered module opens only if the session still has a module of that type.
        if (lastModule != null && sessionManager.hasModule(lastModule.moduleType)) openModule(lastModule)
    }

    /**
     * At most one delayed evaluation per session. onSessionRestart resets the guard so the next
     * startSession posts again.
     */
    private fun scheduleRefresh() {
        if (refreshScheduled) return
        val handler = Handler(Looper.getMainLooper())
        // Runs on the main looper after 1000 ms, so LiveData values are set on the main thread.
        handler.postDelayed({ evaluateNextStep() }, 1000)
        refreshScheduled = true
    }

    /**
     * Releases subscriptions when the view model is cleared.
     */
    override fun onCleared() {
        // Disposing both streams stops callbacks into LiveData after the view model is cleared.
        super.onCleared()
        userDataSubscription?.dispose()
        unreadCountSubscription?.dispose()
    }

    /**
     * HashMap filled at construction with the three analytics parameters.
     */
    private class UserDetailsMap(server: String, language: String, timezone: String) :
        HashMap<String, String>() {
        init {
            put("UserServer", server)              // API endpoint
            put("UserLanguage", language)       // Device language info
            put("UserTimeZone", timezone)       // Device timezone info
        }
    }
}
