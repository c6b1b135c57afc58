/*
 * Turns a scanned or typed device code into one of many single-shot events that the screen
 * observes to open a dialog, a screen or a message. The code is looked up with the device service,
 * and the device's flags and comUnitState pick the event; lookup errors are sorted into
 * no-service, forbidden or generic error events. Every remote call runs on the io scheduler and
 * delivers on the main thread. Each kind of call keeps its own Disposable, so a new call of that
 * kind cancels the previous one, and onCleared cancels them all. Beacon assignment takes two
 * steps: a beacon waits in pendingDriverIdBeacon until confirmDriverId gets the chosen driver
 * profile. Results are compared with the account's companyId to choose between matched and
 * unmatched events.
 */
package app.navigation2

import app.access.UserAccess
import app.auth3.AuthRepository
import app.device.Device
import app.devicemessages.AssignDriverIdBeaconMessageDataContainer
import app.devicemessages.DriverIdBeaconSuccessfulAssignMessageDataContainer
import app.devicemessages.DriverIdBeaconSuccessfulUnassignMessageDataContainer
import app.devicemessages.EditVehicleInfoInputDataContainer
import app.devicemessages.InstallationDeviceForOtherCompanyMessageDataContainer
import app.devicemessages.MoveDeviceWithBraroVelDataContainer
import app.devicemessages.MoveDeviceWithPersonalUsageDataContainer
import app.driveridusers.DriverIdUsersInputContainer
import app.fleet2.DeviceStatus
import app.fleet2.Machine
import app.fleet2.MenuItem2
import app.i18n.normalize
import app.mapping.getDeviceTypeKey
import app.mapping.hasValidId
import app.mapping.isCarBenefitType
import app.mapping.isNotBasicTracker
import app.mapping.isSpecialDevice
import app.mapping.isToolTracker
import app.mapping.nameSummary
import app.model4.ServerConfig
import app.model5.Beacon
import app.model5.DriverProfile
import app.notifications.repository.NotificationRepository
import app.profile.UserProfile
import app.profile.fullName
import app.scan.ScanViewModel
import app.trip.TripApi
import app.util.SingleLiveEvent
import api.DeviceService
import api.error.ApiErrorCode
import com.tortevio.unified.api.errorshandling.ApiException
import impersonation.ImpersonationManager
import app.analytics.AnalyticsApi
import tools.ToolDetailsInputDataContainer
import io.reactivex.disposables.Disposable
import org.koin.core.component.inject
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Extends ScanViewModel and reads and sets its scanning, busy, summaryMessage and storedText
 * state.
 */
class DeviceShelfViewModel : ScanViewModel() {

    /**
     * The field names do not match their types; the calls below go by type. TripApi supplies
     * getTripSummary and isLocked, AuthRepository supplies findServersByDevice, and
     * NotificationRepository supplies the beacon and notification calls.
     */
    private val authRepository: TripApi by inject()
    private val deviceSearchService: AuthRepository by inject()
    private val deviceService: DeviceService by inject()
    private val machineService: NotificationRepository by inject()
    private val accountManager: UserAccess by inject()
    private val analyticsTracker: AnalyticsApi by inject()
    private val sessionManager: ImpersonationManager by inject()

    /**
     * Each Disposable holds the latest request of one kind and is disposed before being replaced,
     * so only the newest request of that kind can deliver a result.
     */
    private var deviceCodeSub: Disposable? = null
    private var serverSub: Disposable? = null
    private var updateSub: Disposable? = null
    private var beaconSub: Disposable? = null
    private var driverIdSub: Disposable? = null
    private var beaconUpdateSub: Disposable? = null
    private var searchSub: Disposable? = null
    private var sessionSub: Disposable? = null
    private var submitSub: Disposable? = null
    /**
     * Set by matchDriverIdBeacon or matchDriverIdFromBeacon and consumed by confirmDriverId; null
     * means no assignment is waiting.
     */
    private var pendingDriverIdBeacon: Beacon? = null

    /**
     * Each SingleLiveEvent hands one value to its observers; the Void events carry no payload and
     * are only set through clearValue.
     */
    val deviceEvents = SingleLiveEvent<Device>()
    val refreshEvents = SingleLiveEvent<Void>()
    val driverIdEvents = SingleLiveEvent<Beacon>()
    val driverIdResults = SingleLiveEvent<Beacon>()
    val dialogRequests = SingleLiveEvent<EditVehicleInfoInputDataContainer>()
    val installationEvents = SingleLiveEvent<ToolDetailsInputDataContainer>()
    val devicePrimary = SingleLiveEvent<Device>()
    val draviTra = SingleLiveEvent<DriverIdUsersInputContainer>()
    val replacementDevices = SingleLiveEvent<Device>()
    val errors = SingleLiveEvent<Throwable>()
    val emptyEvents = SingleLiveEvent<Void>()
    val shelfCheckEvents = SingleLiveEvent<Void>()
    val otherDevices = SingleLiveEvent<Device>()
    val installedDevices = SingleLiveEvent<Device>()
    val installationDevices = SingleLiveEvent<Device>()
    val replacementChoices = SingleLiveEvent<MoveDeviceWithBraroVelDataContainer>()
    val replacementNotices = SingleLiveEvent<MoveDeviceWithPersonalUsageDataContainer>()
    val shelfedEvents = SingleLiveEvent<Void>()
    val inServiceDevices = SingleLiveEvent<Device>()
    val machineEvents = SingleLiveEvent<Machine>()
    val machineSelections = SingleLiveEvent<Machine>()
    val activeEvents = SingleLiveEvent<AssignDriverIdBeaconMessageDataContainer>()
    val pendingEvents = SingleLiveEvent<AssignDriverIdBeaconMessageDataContainer>()
    val otherEvents = SingleLiveEvent<AssignDriverIdBeaconMessageDataContainer>()
    val fallbackEvents = SingleLiveEvent<AssignDriverIdBeaconMessageDataContainer>()
    val matchedEvents = SingleLiveEvent<DriverIdBeaconSuccessfulAssignMessageDataContainer>()
    val unmatchedEvents = SingleLiveEvent<DriverIdBeaconSuccessfulAssignMessageDataContainer>()
    val matchedDriverEvents = SingleLiveEvent<DriverIdBeaconSuccessfulUnassignMessageDataContainer>()
    val unmatchedDriverEvents = SingleLiveEvent<DriverIdBeaconSuccessfulUnassignMessageDataContainer>()
    val noServiceEvents = SingleLiveEvent<Void>()
    val forbiddenEvents = SingleLiveEvent<Void>()
    val serverSelections = SingleLiveEvent<InstallationDeviceForOtherCompanyMessageDataContainer>()
    val multipleServerEvents = SingleLiveEvent<Void>()
    val reloadEvents = SingleLiveEvent<Void>()

    fun refreshDevices() {
        refreshSession(null)
    }

    /**
     * Finishes the two-step assignment. When a beacon is pending and a profile came back, the
     * beacon is sent with the profile's driverId, or -1 when that id is null. The pending beacon
     * is cleared in every case, so a null profile drops it.
     */
    fun confirmDriverId(profile: DriverProfile?) {
        val pending = pendingDriverIdBeacon
        if (pending != null && profile != null) {
            checkDriverId(pending, profile.driverId ?: -1, profile.driverName)
        }
        pendingDriverIdBeacon = null
    }

    /**
     * Stores the beacon and asks the screen, through draviTra, for a driver of the device's
     * company, passing the beacon's current user id; the answer comes back through
     * confirmDriverId.
     */
    fun matchDriverIdBeacon(device: Device, driverIdBeacon: Beacon) {
        pendingDriverIdBeacon = driverIdBeacon
        draviTra.value = DriverIdUsersInputContainer(
            device.company?.companyId, driverIdBeacon.user?.id
        )
    }

    /**
     * Sends the beacon with the account's companyId as the driver id and the session user's full
     * name as the driver code; does nothing when companyId is null.
     */
    fun verifyDriverIdBeacon(driverIdBeacon: Beacon) {
        val companyId = getCurrentDeviceId()
        if (companyId != null) {
            checkDriverId(driverIdBeacon, companyId, getCurrentDriverCode())
        }
    }

    /**
     * Behaves exactly like matchDriverIdBeacon: stores the beacon and requests a driver choice
     * through draviTra.
     */
    fun matchDriverIdFromBeacon(device: Device, driverIdBeacon: Beacon) {
        pendingDriverIdBeacon = driverIdBeacon
        draviTra.value = DriverIdUsersInputContainer(
            device.company?.companyId, driverIdBeacon.user?.id
        )
    }

    fun offerReplacement(replacementDevice: Device) {
        replacementDevices.value = replacementDevice
    }

    fun openDialog(device: Device) {
        dialogRequests.value = EditVehicleInfoInputDataContainer(device, null, true, true)
    }

    /**
     * A machine with a valid id and a car-benefit type is routed by its driverPartnerTypes: a
     * non-empty list fires replacementChoices, while a null or empty list fires replacementNotices
     * with the machine's driver name. Any other device, including one without a machine, goes
     * straight to deviceEvents.
     */
    fun routeDevice(device: Device) {
        val machine = device.machine
        if (machine != null && machine.hasValidId() && machine.isCarBenefitType()) {
            val list = machine.driverPartnerTypes
            if (!list.isNullOrEmpty()) {
                replacementChoices.value = MoveDeviceWithBraroVelDataContainer(
                    device, machine.nameSummary, list
                )
            } else {
                replacementNotices.value = MoveDeviceWithPersonalUsageDataContainer(
                    device, machine.nameSummary, machine.driverName
                )
            }
        } else {
            deviceEvents.value = device
        }
    }

    fun notifyShelfed(device: Device) {
        shelfedEvents.clearValue()
    }

    fun refreshAfterSignIn() {
        refreshSession(null)
    }

    /**
     * The request and fallback variants share one path: the session is refreshed first, then
     * driverIdEvents receives the beacon.
     */
    fun requestDriverId(driverIdBeacon: Beacon) {
        emitDriverId(driverIdBeacon)
    }

    fun requestDriverIdFallback(driverIdBeacon: Beacon) {
        emitDriverId(driverIdBeacon)
    }

    /**
     * Both selection variants refresh the session before driverIdResults receives the beacon.
     */
    fun selectDriverId(driverIdBeacon: Beacon) {
        emitDriverIdSelection(driverIdBeacon)
    }

    fun selectDriverIdFallback(driverIdBeacon: Beacon) {
        emitDriverIdSelection(driverIdBeacon)
    }

    fun refreshMachine(machine: Machine) {
        refreshSession(null)
    }

    fun updateMachine(device: Device) {
        updateDeviceMachine(device)
    }

    fun applyDriverId(driverIdBeacon: Beacon) {
        applyDriverIdBeacon(driverIdBeacon)
    }

    fun applyDriverIdFallback(driverIdBeacon: Beacon) {
        applyDriverIdBeacon(driverIdBeacon)
    }

    /**
     * Starts impersonation on the given server with its service user code and system url, turning
     * nulls into empty strings, while scanning is shown. On success the code is looked up as that
     * user; on failure the error is published on errors.
     */
    fun registerDevice(deviceCode: String, deviceServer: ServerConfig) {
        scanning.value = true
        sessionManager.startImpersonation(
            deviceServer.serviceUserCode.orEmpty(),
            deviceServer.systemUrl.orEmpty(),
            { scanning.value = false; lookupDeviceByCode(deviceCode) },
            { error -> scanning.value = false; errors.value = error }
        )
    }

    fun emitDevice(device: Device) {
        deviceEvents.value = device
    }

    /**
     * refreshEvents fires only after the session refresh has fired reloadEvents.
     */
    fun emitRefresh() {
        refreshSession { refreshEvents.clearValue() }
    }

    fun submitMachineSelection(machine: Machine) {
        submitMachine(machine)
    }

    /**
     * Cancels every pending request so that no callback sets an event after the view model is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        deviceCodeSub?.dispose()
        serverSub?.dispose()
        updateSub?.dispose()
        beaconSub?.dispose()
        driverIdSub?.dispose()
        beaconUpdateSub?.dispose()
        searchSub?.dispose()
        sessionSub?.dispose()
        submitSub?.dispose()
    }

    /**
     * A scan result and a scan error take the same path: the code is kept in storedText and looked
     * up once any impersonation has been stopped.
     */
    override fun onScanResult(code: String) {
        storedText = code
        reloadCurrentCode()
    }

    override fun onScanError(code: String) {
        storedText = code
        reloadCurrentCode()
    }

    /**
     * After the base start, clears busy and shows the normalized "enter_imei" prompt.
     */
    override fun startScan() {
        super.startScan()
        busy.value = false
        summaryMessage.value = normalize("enter_imei")
    }

    /**
     * An empty code is ignored. Any earlier lookup is dropped. scanning stays true from
     * subscription until the stream ends either way. A found device is routed by its state, and a
     * failure is classified with the code kept for a possible server search.
     */
    private fun lookupDeviceByCode(code: String) {
        if (code.isEmpty()) return
        deviceCodeSub?.dispose()
        deviceCodeSub = deviceService.getDeviceByQrCode(code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { scanning.value = true }
            .doFinally { scanning.value = false }
            .subscribe({ device -> routeDeviceByState(device) }, { throwable -> handleLookupError(throwable, code) })
    }

    /**
     * NULL_RESPONSE or NOT_FOUND means the device was not found here. An admin who is not
     * impersonating gets a search across servers; everyone else gets noServiceEvents.
     * ACCESS_FORBIDDEN fires forbiddenEvents. Any other error, including a throwable that is not
     * an ApiException, goes to errors.
     */
    private fun handleLookupError(throwable: Throwable, code: String) {
        val api = throwable as? ApiException
        if (api != null && (api.errorCode == ApiErrorCode.NULL_RESPONSE || api.errorCode == ApiErrorCode.NOT_FOUND)) {
            if (accountManager.hasAdminRights() && !sessionManager.isImpersonationActive) {
                searchDevice(code)
            } else {
                notifyNoService()
            }
            return
        }
        if (api != null && api.errorCode == ApiErrorCode.ACCESS_FORBIDDEN) {
            notifyAccessForbidden()
            return
        }
        errors.value = throwable
    }

    /**
     * Asks which servers know the code; any failure is reported as no service rather than as an
     * error.
     */
    private fun searchDevice(code: String) {
        searchSub?.dispose()
        searchSub = deviceSearchService.findServersByDevice(code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { scanning.value = true }
            .doFinally { scanning.value = false }
            .subscribe({ servers -> handleServerList(code, servers) }, { throwable -> notifyNoServiceError(throwable) })
    }

    /**
     * Zero servers fires noServiceEvents. Exactly one fires serverSelections with the code and
     * that server, the two values registerDevice takes. Two or more fire multipleServerEvents
     * without the list.
     */
    private fun handleServerList(code: String, servers: List<ServerConfig>) {
        when {
            servers.isEmpty() -> notifyNoService()
            servers.size == 1 -> emitServerSelection(code, servers[0])
            else -> emitMultipleServers()
        }
    }

    /**
     * Looks up storedText, the last code kept from a scan.
     */
    private fun reloadCurrentCode() {
        runIfAuthorized { lookupDeviceByCode(storedText) }
    }

    // While impersonating, the impersonation is stopped before the action runs.
    private fun runIfAuthorized(action: (() -> Unit)?) {
        // scanning covers the stop call. The action runs after refreshWithRetry completes,
        // whatever the outcome, and a null action does nothing.
        if (sessionManager.isImpersonationActive) {
            scanning.value = true
            refreshWithRetry { scanning.value = false; action?.invoke() }
        } else {
            action?.invoke()
        }
    }

    /**
     * Stops impersonation. If the stop fails, endImpersonation is called and onComplete still
     * runs, so the caller continues on both outcomes.
     */
    private fun refreshWithRetry(onComplete: () -> Unit) {
        sessionManager.stopImpersonation(onComplete) { _ ->
            sessionManager.endImpersonation()
            onComplete()
        }
    }

    private fun notifyNoServiceError(throwable: Throwable) {
        notifyNoService()
    }

    private fun notifyAccessForbidden() {
        forbiddenEvents.clearValue()
    }

    private fun notifyNoService() {
        noServiceEvents.clearValue()
    }

    private fun emitServerSelection(code: String, server: ServerConfig) {
        serverSelections.value = InstallationDeviceForOtherCompanyMessageDataContainer(code, server)
    }

    private fun emitMultipleServers() {
        multipleServerEvents.clearValue()
    }

    /**
     * The order of checks decides the route. A basic tracker (isNotBasicTracker false) stops at
     * shelfCheckEvents before anything else. A replacement goes to inServiceDevices, even when it
     * is also special. A special device loads its beacon. Only the remaining devices branch on
     * comUnitState: active gets its own handling, every other listed status goes to
     * handleInstalledDevice, and unspecified or null means no service.
     */
    private fun routeDeviceByState(device: Device) {
        when {
            !device.isNotBasicTracker() -> notifyShelfCheck(device)
            device.isReplacement -> emitInService(device)
            device.isSpecialDevice -> handleMachineState(device)
            else -> when (device.comUnitState) {
                DeviceStatus.active -> handleActiveDevice(device)
                DeviceStatus.shelfed, DeviceStatus.inactive, DeviceStatus.delivered,
                DeviceStatus.installed, DeviceStatus.inService, DeviceStatus.inServiceAutoBackToActive,
                DeviceStatus.notWorking, DeviceStatus.unknown, DeviceStatus.replacePending ->
                    handleInstalledDevice(device)
                DeviceStatus.unspecified, null -> notifyNoService()
            }
        }
    }

    private fun notifyShelfCheck(device: Device) {
        shelfCheckEvents.clearValue()
    }

    /**
     * The first matching case wins. A tool tracker needs tool admin rights, otherwise emptyEvents
     * fires. Otherwise the installation module sends the device to installationDevices; a name
     * match with the session's device sends it to installedDevices; a my-car machine sends its
     * machine to machineEvents; anything else goes to otherDevices. For example, a user with the
     * installation module whose own device was scanned still gets installationDevices, because
     * that check comes first.
     */
    private fun handleActiveDevice(device: Device) {
        when {
            device.isToolTracker() ->
                if (accountManager.canAdministerTools()) installationEvents.value = ToolDetailsInputDataContainer(
                    null, device.deviceId, false, false, MenuItem2.installation
                )
                else emptyEvents.clearValue()
            hasInstallationPermission() -> installationDevices.value = device
            isCurrentDevice(device) -> installedDevices.value = device
            isMyCarDevice(device) -> machineEvents.value = device.machine
            else -> otherDevices.value = device
        }
    }

    /**
     * A tool tracker goes to devicePrimary only for a tool administrator, otherwise emptyEvents
     * fires; every other device in these states goes to deviceEvents.
     */
    private fun handleInstalledDevice(device: Device) {
        when {
            device.isToolTracker() ->
                if (accountManager.canAdministerTools()) devicePrimary.value = device
                else emptyEvents.clearValue()
            else -> deviceEvents.value = device
        }
    }

    private fun emitInService(device: Device) {
        inServiceDevices.value = device
    }

    private fun handleMachineState(device: Device) {
        loadMachine(device)
    }

    /**
     * Asks whether the device is installed; scanning is set here and cleared in handleAuthResult
     * or handleLoadFailure.
     */
    private fun updateDeviceMachine(device: Device) {
        scanning.value = true
        updateSub?.dispose()
        updateSub = deviceService.isDeviceInstalled(device.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { success -> handleAuthResult(success, device) },
                { throwable -> handleLoadFailure(throwable) }
            )
    }

    /**
     * Every refresh passes through runIfAuthorized and fires reloadEvents before the optional
     * follow-up, so observers see the reload signal before the follow-up event.
     */
    private fun refreshSession(onComplete: (() -> Unit)?) {
        runIfAuthorized { reloadEvents.clearValue(); onComplete?.invoke() }
    }

    /**
     * Fetches the trip summary and hands it to handler as a UserProfile?; an error hands null
     * instead, so handler runs on both outcomes.
     */
    private fun requestSession(handler: (UserProfile?) -> Unit) {
        sessionSub?.dispose()
        sessionSub = authRepository.getTripSummary()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ handler(it) }, { handler(null) })
    }

    /**
     * true logs the shelf analytics event for the device and then refreshes the session; false
     * publishes UNKNOWN_ERROR.
     */
    private fun handleAuthResult(success: Boolean, device: Device) {
        scanning.value = false
        if (success) {
            openDeviceShelf(device)
            refreshSession(null)
        } else {
            errors.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    /**
     * Loads the beacon for the device's id; a failure goes straight to errors.
     */
    private fun loadMachine(device: Device) {
        beaconSub?.dispose()
        beaconSub = machineService.getNotificationSetting(device.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ beacon -> handleMachineResult(device, beacon) }, { throwable -> emitFailure(throwable) })
    }

    private fun handleLoadFailure(throwable: Throwable) {
        scanning.value = false
        errors.value = throwable
    }

    /**
     * With a beacon user, a null companyId or a different user id sends pendingEvents when the
     * installation module is present, otherwise otherEvents; an equal id sends activeEvents. For
     * example, companyId 12 with beacon user 12 gives activeEvents, and beacon user 7 gives
     * pendingEvents or otherEvents. Without a user, a known companyId sends fallbackEvents flagged
     * with the installation permission; otherwise only the session is refreshed.
     */
    private fun handleMachineResult(device: Device, beacon: Beacon) {
        val info = beacon.user
        if (info != null) {
            val machineId = getCurrentDeviceId()
            when {
                machineId == null || info.id != machineId ->
                    if (hasInstallationPermission()) pendingEvents.value = AssignDriverIdBeaconMessageDataContainer(device, beacon, false)
                    else otherEvents.value = AssignDriverIdBeaconMessageDataContainer(device, beacon, false)
                else -> activeEvents.value = AssignDriverIdBeaconMessageDataContainer(device, beacon, false)
            }
        } else if (getCurrentDeviceId() != null) {
            fallbackEvents.value = AssignDriverIdBeaconMessageDataContainer(
                device, beacon, hasInstallationPermission()
            )
        } else {
            refreshSession(null)
        }
    }

    private fun emitFailure(throwable: Throwable) {
        errors.value = throwable
    }

    private fun emitDriverId(driverIdBeacon: Beacon) {
        refreshSession { driverIdEvents.value = driverIdBeacon }
    }

    private fun emitDriverIdSelection(driverIdBeacon: Beacon) {
        refreshSession { driverIdResults.value = driverIdBeacon }
    }

    private fun emitError(throwable: Throwable) {
        errors.value = throwable
    }

    /**
     * Checks isLocked for the machine at the current time. On success, scanning stays true until
     * handleMachineSelection has also fetched the session.
     */
    private fun submitMachine(machine: Machine) {
        scanning.value = true
        submitSub?.dispose()
        submitSub = authRepository.isLocked(Date(), machine.machineId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { success -> handleMachineSelection(success, machine) },
                { throwable -> handleMachineFailure(throwable) }
            )
    }

    /**
     * Clears scanning, which submitMachine set, before publishing the error.
     */
    private fun handleMachineFailure(throwable: Throwable) {
        scanning.value = false
        errors.value = throwable
    }

    /**
     * Sends the beacon's deviceId, or -1 when it is null, with the driver id; the outcome is
     * sorted in handleDriverIdResult.
     */
    private fun checkDriverId(beacon: Beacon, driverId: Int, driverCode: String?) {
        driverIdSub?.dispose()
        driverIdSub = machineService.setMachineNotificationEnabled(beacon.deviceId ?: -1, driverId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { success -> handleDriverIdResult(beacon, driverId, driverCode, success) },
                { throwable -> emitError(throwable) }
            )
    }

    /**
     * false publishes UNKNOWN_ERROR. On true, a driverId equal to companyId fires matchedEvents;
     * otherwise unmatchedEvents fires, always so when companyId is null. For example, driverId -1
     * from a profile without an id, against companyId 5, gives unmatchedEvents.
     */
    private fun handleDriverIdResult(beacon: Beacon, driverId: Int, driverCode: String?, success: Boolean) {
        if (!success) {
            errors.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        } else {
            val machineId = getCurrentDeviceId()
            if (machineId == null || driverId != machineId)
                unmatchedEvents.value = DriverIdBeaconSuccessfulAssignMessageDataContainer(beacon, driverCode)
            else
                matchedEvents.value = DriverIdBeaconSuccessfulAssignMessageDataContainer(beacon, driverCode)
        }
    }

    /**
     * Sends the beacon's deviceId and its current user's id, each -1 when null; the result is
     * reported with that user's name.
     */
    private fun applyDriverIdBeacon(driverIdBeacon: Beacon) {
        beaconUpdateSub?.dispose()
        beaconUpdateSub = machineService.setNotificationTypeEnabled(
            driverIdBeacon.deviceId ?: -1,
            driverIdBeacon.user?.id ?: -1
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { success -> handleDriverIdMatch(driverIdBeacon, driverIdBeacon.user?.id, driverIdBeacon.user?.name, success) },
                { throwable -> handleErrorEvent(throwable) }
            )
    }

    /**
     * Compares with nullable equality, so a beacon without a user (machineId null) counts as
     * matched when companyId is also null. This differs from handleDriverIdResult, where a null
     * companyId always gives the unmatched event.
     */
    private fun handleDriverIdMatch(beacon: Beacon, machineId: Int?, machineName: String?, success: Boolean) {
        if (!success) {
            errors.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        } else {
            val currentId = getCurrentDeviceId()
            if (machineId == currentId)
                matchedDriverEvents.value = DriverIdBeaconSuccessfulUnassignMessageDataContainer(beacon, machineName)
            else
                unmatchedDriverEvents.value = DriverIdBeaconSuccessfulUnassignMessageDataContainer(beacon, machineName)
        }
    }

    /**
     * On success, scanning stays on through requestSession, whose handler runs whether the fetch
     * succeeded or not and then publishes the machine.
     */
    private fun handleMachineSelection(success: Boolean, machine: Machine) {
        if (success) {
            requestSession {
                scanning.value = false
                machineSelections.value = machine
            }
        } else {
            scanning.value = false
            errors.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    private fun handleErrorEvent(throwable: Throwable) {
        errors.value = throwable
    }

    /**
     * Logs a "DeviceShelf" event with a ComUnitType parameter taken from the device type key, or
     * an empty value when there is none.
     */
    private fun openDeviceShelf(device: Device) {
        val typeKey = device.getDeviceTypeKey() ?: ""
        val params = object : HashMap<String, String>() {
            init {
                put("ComUnitType", typeKey)
            }
        }
        analyticsTracker.logEvent("DeviceShelf", params)
    }

    /**
     * The account's companyId is the reference id compared with beacon user ids and driver ids
     * throughout this class.
     */
    private fun getCurrentDeviceId(): Int? = accountManager.companyId

    /**
     * The full name of the session user, or null when there is no session.
     */
    private fun getCurrentDriverCode(): String? = accountManager.userSession?.fullName

    private fun hasInstallationPermission(): Boolean =
        accountManager.hasModule(MenuItem2.installation)

    /**
     * Matches names ignoring case; returns false when either name is missing.
     */
    private fun isCurrentDevice(device: Device): Boolean {
        val profile = accountManager.userSession
        val profileName = profile?.machine?.device?.name
        val deviceName = device.name
        return profileName != null && deviceName != null && profileName.equals(deviceName, ignoreCase = true)
    }

    /**
     * True only for a machine without a valid id, when the account has the myCar module but no
     * valid user id.
     */
    private fun isMyCarDevice(device: Device): Boolean {
        val machine = device.machine
        return machine != null && !machine.hasValidId() &&
                accountManager.hasModule(MenuItem2.myCar) && !accountManager.hasValidUserId()
    }
}
