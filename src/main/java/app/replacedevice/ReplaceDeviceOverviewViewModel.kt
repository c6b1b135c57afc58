/*
 * Drives the device replacement screen. onDeviceSelected chooses which status tabs are shown, and
 * onDeviceRemoved sends a tapped device to one of the SingleLiveEvents according to its kind. The
 * server calls run on the io scheduler and report back on the main thread. Each call keeps its own
 * Disposable, which is disposed before that kind of call starts again and in onCleared. Every call
 * sets messageResource to the device id when it starts and resultCode when it ends, then either
 * fires an event or sets error. Two pieces of state are shared: currentDevice turns a tap into a
 * replace confirmation, and pendingDriverIdBeacon carries a beacon from the link calls to
 * onDriverIdSaveResult.
 */
package app.replacedevice

import app.analytics.AnalyticsApi
import app.access.UserAccess
import app.actions.ActionChecker
import app.device.Device
import app.devicemessages.AssignDriverIdBeaconMessageDataContainer
import app.devicemessages.DriverIdBeaconSuccessfulAssignMessageDataContainer
import app.devicemessages.DriverIdBeaconSuccessfulUnassignMessageDataContainer
import app.devicemessages.EditVehicleInfoInputDataContainer
import app.devicemessages.MoveDeviceWithBraroVelDataContainer
import app.devicemessages.MoveDeviceWithPersonalUsageDataContainer
import app.devicemessages.ReplaceDeviceDataContainer
import app.devices.BaseDevicesViewModel
import app.devices.DeviceStatus
import app.driveridusers.DriverIdUsersInputContainer
import app.fleet2.MenuItem2
import app.i18n.normalize
import app.mapping.getDeviceTypeKey
import app.mapping.hasValidId
import app.mapping.isActiveOrReplacePending
import app.mapping.isCarBenefitType
import app.mapping.isSpecialDevice
import app.mapping.isToolTracker
import app.mapping.nameSummary
import app.model5.Beacon
import app.model5.DriverProfile
import app.notifications.repository.NotificationRepository
import app.paging.PagingTabItem
import app.profile.fullName
import app.util.SingleLiveEvent
import api.error.ApiErrorCode
import com.tortevio.unified.api.errorshandling.ApiException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.inject
import tools.ToolDetailsInputDataContainer

class ReplaceDeviceOverviewViewModel : BaseDevicesViewModel() {

    /**
     * Koin resolves these on first use. loggingService only receives the replace log message, and
     * driverRepository handles all three driver-ID beacon requests.
     */
    private val loggingService: ActionChecker by inject()
    private val sessionManager: UserAccess by inject()
    private val driverRepository: NotificationRepository by inject()
    private val analyticsTracker: AnalyticsApi by inject()

    /**
     * The screen observes these events. The two Void events, replaceSuccessEvent and offlineEvent,
     * are only fired through clearValue().
     */
    val openDeviceEvent = SingleLiveEvent<EditVehicleInfoInputDataContainer>()
    val showDeviceEvent = SingleLiveEvent<Device>()
    val installationEvent = SingleLiveEvent<ToolDetailsInputDataContainer>()
    val pendingDeviceEvent = SingleLiveEvent<Device>()
    val driverIdSubmitEvent = SingleLiveEvent<DriverIdUsersInputContainer>()
    val replacementDeviceEvent = SingleLiveEvent<Device>()
    val replaceSuccessEvent = SingleLiveEvent<Void>()
    val offlineEvent = SingleLiveEvent<Void>()
    val replaceDeviceEventOld = SingleLiveEvent<Device>()

    val shelfEvent = SingleLiveEvent<MoveDeviceWithBraroVelDataContainer>()
    val shelfConfirmEvent = SingleLiveEvent<MoveDeviceWithPersonalUsageDataContainer>()
    val replaceSucceededEvent = SingleLiveEvent<AssignDriverIdBeaconMessageDataContainer>()
    val replaceFailedEvent = SingleLiveEvent<AssignDriverIdBeaconMessageDataContainer>()
    val driverIdSucceededEvent = SingleLiveEvent<DriverIdBeaconSuccessfulAssignMessageDataContainer>()
    val driverIdFailedEvent = SingleLiveEvent<DriverIdBeaconSuccessfulAssignMessageDataContainer>()
    val replaceDifferentDriverEvent = SingleLiveEvent<DriverIdBeaconSuccessfulUnassignMessageDataContainer>()
    val replaceSameDriverEvent = SingleLiveEvent<DriverIdBeaconSuccessfulUnassignMessageDataContainer>()
    val replaceConfirmEvent = SingleLiveEvent<ReplaceDeviceDataContainer>()
    val replaceDeviceEvent = SingleLiveEvent<Device>()

    /**
     * Set by onDeviceSelected. While it is non-null, onDeviceRemoved turns any tapped device into
     * a replacement confirmation for this device.
     */
    private var currentDevice: Device? = null
    /**
     * Set only by the two link…Entry methods. onDriverIdSaveResult consumes it and clears it, so a
     * save result that arrives without a link first saves nothing.
     */
    private var pendingDriverIdBeacon: Beacon? = null

    /**
     * There is one Disposable per request kind, so starting a request again drops the earlier
     * response of that kind.
     */
    private var shelfDisposable: Disposable? = null
    private var driverIdDisposable: Disposable? = null
    private var driverIdSaveDisposable: Disposable? = null
    private var driverIdBeaconDisposable: Disposable? = null
    private var replaceDisposable: Disposable? = null
    private var deviceDisposable: Disposable? = null
    private var logDisposable: Disposable? = null

    override fun canRemoveDevices(): Boolean = false

    override fun onDeviceSelected(device: Device?) {
        currentDevice = device
        // With a device selected, only the replacePending tab is shown, with an empty title. With
        // none, the waiting and installed tabs are shown with uppercased localized titles. The
        // search placeholder follows the first tab's status.
        if (device != null) {
            devicesResult.value = listOf(PagingTabItem("", DeviceStatus.replacePending))
            updateSearchPlaceholder(DeviceStatus.replacePending.value)
        } else {
            devicesResult.value = listOf(
                PagingTabItem(normalize("waiting").uppercase(), DeviceStatus.waiting),
                PagingTabItem(normalize("installed").uppercase(), DeviceStatus.installed)
            )
            updateSearchPlaceholder(DeviceStatus.waiting.value)
        }
    }

    override fun onDeviceRemoved(device: Device) {
        val currentDevice = currentDevice
        // The branches are checked in order. For example, a replacement device tapped while
        // currentDevice is set still goes to confirmation. A tool tracker never falls through to
        // replaceDeviceEventOld, even when it is active.
        if (currentDevice != null) {
            // The tapped device goes first and the selected device second.
            // confirmDeviceReplacement expects (current, replacement).
            replaceConfirmEvent.value = ReplaceDeviceDataContainer(device, currentDevice)
        } else if (device.isReplacement) {
            replaceDeviceEvent.value = device
        } else if (device.isSpecialDevice) {
            requestDriverIdCheck(device)
        } else if (device.isToolTracker()) {
            if (sessionManager.canAdministerTools()) {
                if (device.isActiveOrReplacePending) {
                    installationEvent.value = ToolDetailsInputDataContainer(
                        null,
                        device.deviceId,
                        false,
                        false,
                        MenuItem2.installation
                    )
                } else {
                    pendingDeviceEvent.value = device
                }
            } else {
                // A user who cannot administer tools gets offlineEvent, whatever state the tracker
                // is in.
                offlineEvent.clearValue()
            }
        } else if (device.isActiveOrReplacePending) {
            replaceDeviceEventOld.value = device
        } else {
            showDeviceEvent.value = device
        }
    }

    fun onReplaceDeviceSelected(device: Device) {
        // Starts the isDeviceInstalled request. On true, it logs the DeviceShelf event and fires
        // refreshSignal.
        requestShelfDevice(device)
    }

    fun onDriverIdBeaconSelected(driverIdBeacon: Beacon) {
        requestDriverIdBeacon(driverIdBeacon)
    }

    fun requestDeviceRemoval(device: Device) {
        showDeviceEvent.value = device
    }

    fun confirmDeviceReplacement(currentDevice: Device, replacementDevice: Device) {
        replaceDevice(currentDevice, replacementDevice)
    }

    fun onDriverIdSaveResult(profile: DriverProfile?) {
        val pendingDriverIdBeacon = pendingDriverIdBeacon
        // A null profile, for example when the picker is closed without a choice, saves nothing.
        // The pending beacon is still cleared. The profile's name is passed on as driverCode.
        if (pendingDriverIdBeacon != null && profile != null) {
            saveDriverIdBeacon(pendingDriverIdBeacon, profile.id, profile.name)
        }
        this.pendingDriverIdBeacon = null
    }

    /**
     * Remembers the beacon and asks the screen for a user picker with the beacon's current user
     * preselected. The choice comes back through onDriverIdSaveResult.
     */
    fun linkDeviceDriverIdEntry(device: Device, driverIdBeacon: Beacon) {
        pendingDriverIdBeacon = driverIdBeacon
        driverIdSubmitEvent.value = DriverIdUsersInputContainer(
            companyId = device.company?.companyId,
            selectedUserId = driverIdBeacon.user?.id
        )
    }

    fun saveDriverIdBeacon2(driverIdBeacon: Beacon) {
        // Uses the session's companyId as driverId and the user's full name as the code, and does
        // nothing when companyId is null. While the session stays the same, the outcome check then
        // matches and fires driverIdSucceededEvent.
        currentDriverId?.let { id ->
            saveDriverIdBeacon(driverIdBeacon, id, currentDriverCode)
        }
    }

    /**
     * Does exactly the same as linkDeviceDriverIdEntry.
     */
    fun linkDriverIdBeaconEntry(device: Device, driverIdBeacon: Beacon) {
        pendingDriverIdBeacon = driverIdBeacon
        driverIdSubmitEvent.value = DriverIdUsersInputContainer(
            companyId = device.company?.companyId,
            selectedUserId = driverIdBeacon.user?.id
        )
    }

    fun emitReplacementDevice(replacementDevice: Device) {
        replacementDeviceEvent.value = replacementDevice
    }

    fun openDeviceDetails(device: Device) {
        openDeviceEvent.value = EditVehicleInfoInputDataContainer(device, null, true, true)
    }

    fun routeDeviceForReplace(device: Device) {
        val machine = device.machine
        // A device with no machine, an invalid machine id, or a machine that is not car-benefit
        // goes to showDeviceEvent. A car-benefit machine with null or empty partner types goes to
        // shelfConfirmEvent with the driver name. Otherwise it goes to shelfEvent with the
        // partners.
        if (machine == null || !machine.hasValidId() || !machine.isCarBenefitType()) {
            showDeviceEvent.value = device
        } else {
            val partners = machine.driverPartnerTypes
            if (partners.isNullOrEmpty()) {
                shelfConfirmEvent.value = MoveDeviceWithPersonalUsageDataContainer(
                    device = device,
                    machineDescription = machine.nameSummary,
                    driverName = machine.driverName
                )
            } else {
                shelfEvent.value = MoveDeviceWithBraroVelDataContainer(
                    device = device,
                    machineDescription = machine.nameSummary,
                    partnerTypes = partners
                )
            }
        }
    }

    private fun requestShelfDevice(device: Device) {
        messageResource.value = device.deviceId
        shelfDisposable?.dispose()
        shelfDisposable = deviceRepository.isDeviceInstalled(device.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result -> handleShelfOutcome(result, device) }, { error -> handleShelfError(error, device) })
    }

    private fun requestDriverIdCheck(device: Device) {
        messageResource.value = device.deviceId
        driverIdDisposable?.dispose()
        // The request returns a Beacon, and handleDriverIdResult branches on whether that Beacon
        // has a user.
        driverIdDisposable = driverRepository.getNotificationSetting(device.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ beacon -> handleDriverIdResult(device, beacon) }, { error -> handleReplaceError(error, device) })
    }

    private fun requestDriverIdBeacon(driverIdBeacon: Beacon) {
        messageResource.value = driverIdBeacon.deviceId
        driverIdBeaconDisposable?.dispose()
        // When the beacon has no deviceId or no user, the request is still sent, with -1 in place
        // of the missing value.
        driverIdBeaconDisposable = driverRepository.setNotificationTypeEnabled(
            driverIdBeacon.deviceId ?: -1,
            driverIdBeacon.user?.id ?: -1
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                handleDriverIdBeaconResult(
                    driverIdBeacon,
                    driverIdBeacon.user?.id,
                    driverIdBeacon.user?.name,
                    result
                )
            }, { error -> handleDriverIdBeaconError(error, driverIdBeacon) })
    }

    private fun saveDriverIdBeacon(driverIdBeacon: Beacon, driverId: Int, driverCode: String?) {
        messageResource.value = driverIdBeacon.deviceId
        driverIdSaveDisposable?.dispose()
        // Only driverId goes to the server. driverCode is carried through to the result message.
        driverIdSaveDisposable = driverRepository.setMachineNotificationEnabled(
            driverIdBeacon.deviceId ?: -1,
            driverId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                handleDriverIdSaveOutcome(driverIdBeacon, driverId, driverCode, result)
            }, { error -> handleDriverIdSaveError(error, driverIdBeacon) })
    }

    private fun replaceDevice(currentDevice: Device, replacementDevice: Device) {
        messageResource.value = currentDevice.deviceId
        // Runs as a chain: checkDeviceAccess, then removeDevice for the replacement device, then
        // the log request, then replaceSuccessEvent. All three disposables are cleared first, so
        // an earlier chain cannot go on to remove or log an older pair. A false result at any step
        // becomes UNKNOWN_ERROR.
        replaceDisposable?.dispose()
        deviceDisposable?.dispose()
        logDisposable?.dispose()
        // Sends the replacement device's id with the current device's machine id, or -1 when the
        // current device has no machine.
        replaceDisposable = deviceRepository.checkDeviceAccess(
            replacementDevice.deviceId,
            currentDevice.machine?.machineId ?: -1
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result) {
                    handleGalveViaStart(currentDevice, replacementDevice)
                } else {
                    // result is false here, so handleReplaceOutcome sets the generic error.
                    handleReplaceOutcome(result, currentDevice)
                }
            }, { error -> handleDeviceError(error, currentDevice) })
    }

    private fun handleDeviceError(error: Throwable, device: Device) {
        resultCode.value = device.deviceId
        this.error.value = error
    }

    private fun handleGalveViaStart(currentDevice: Device, replacementDevice: Device) {
        deviceDisposable?.dispose()
        deviceDisposable = deviceRepository.removeDevice(replacementDevice.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result) {
                    // replaceSuccessEvent fires only after the log request has finished, whether
                    // or not that request succeeded.
                    logReplaceDevice(currentDevice, replacementDevice) { handleReplaceOutcome(result, currentDevice) }
                } else {
                    handleReplaceOutcome(result, currentDevice)
                }
            }, { error -> handleDeviceError(error, currentDevice) })
    }

    /**
     * The false case builds an ApiException with UNKNOWN_ERROR, because these calls return no
     * error details.
     */
    private fun handleReplaceOutcome(success: Boolean, device: Device) {
        resultCode.value = device.deviceId
        if (success) {
            replaceSuccessEvent.clearValue()
        } else {
            error.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    private fun handleReplaceError(error: Throwable, device: Device) {
        resultCode.value = device.deviceId
        this.error.value = error
    }

    private fun handleShelfOutcome(success: Boolean, device: Device) {
        resultCode.value = device.deviceId
        if (success) {
            // On success, the analytics event is logged before refreshSignal fires.
            logShelfDevice(device)
            refreshSignal.clearValue()
        } else {
            error.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    private fun handleShelfError(error: Throwable, device: Device) {
        resultCode.value = device.deviceId
        this.error.value = error
    }

    private fun handleDriverIdResult(device: Device, beacon: Beacon) {
        resultCode.value = device.deviceId
        // A beacon with a user fires replaceSucceededEvent with flag false. A beacon without a
        // user fires replaceFailedEvent with flag true.
        if (beacon.user != null) {
            replaceSucceededEvent.value = AssignDriverIdBeaconMessageDataContainer(device, beacon, false)
        } else {
            replaceFailedEvent.value = AssignDriverIdBeaconMessageDataContainer(device, beacon, true)
        }
    }

    /**
     * machineId and machineName receive the beacon user's id and name. If that id equals the
     * session companyId, for example 7 and 7, replaceDifferentDriverEvent fires; otherwise
     * replaceSameDriverEvent fires. When both values are null they count as equal.
     */
    private fun handleDriverIdBeaconResult(driverIdBeacon: Beacon, machineId: Int?, machineName: String?, success: Boolean) {
        resultCode.value = driverIdBeacon.deviceId
        if (success) {
            if (machineId == currentDriverId) {
                replaceDifferentDriverEvent.value = DriverIdBeaconSuccessfulUnassignMessageDataContainer(driverIdBeacon, machineName)
            } else {
                replaceSameDriverEvent.value = DriverIdBeaconSuccessfulUnassignMessageDataContainer(driverIdBeacon, machineName)
            }
        } else {
            error.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    private fun handleDriverIdBeaconError(error: Throwable, driverIdBeacon: Beacon) {
        resultCode.value = driverIdBeacon.deviceId
        this.error.value = error
    }

    private fun handleDriverIdSaveError(error: Throwable, driverIdBeacon: Beacon) {
        resultCode.value = driverIdBeacon.deviceId
        this.error.value = error
    }

    private fun handleDriverIdSaveOutcome(driverIdBeacon: Beacon, driverId: Int, driverCode: String?, success: Boolean) {
        resultCode.value = driverIdBeacon.deviceId
        // driverId is an Int, so when the session has no companyId the comparison is false and
        // driverIdFailedEvent fires.
        if (!success) {
            error.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        } else if (driverId == currentDriverId) {
            driverIdSucceededEvent.value = DriverIdBeaconSuccessfulAssignMessageDataContainer(driverIdBeacon, driverCode)
        } else {
            driverIdFailedEvent.value = DriverIdBeaconSuccessfulAssignMessageDataContainer(driverIdBeacon, driverCode)
        }
    }

    // The callback runs whether or not the log entry could be written.
    private fun logReplaceDevice(currentDevice: Device, replacementDevice: Device, callback: (() -> Unit)?) {
        // The ComUnitType value joins both device type keys with "_", and a missing key becomes
        // empty. For example, key "A" with no second key gives "A_".
        val params = ReplaceLogParams(
            (currentDevice.getDeviceTypeKey() ?: "") + "_" + (replacementDevice.getDeviceTypeKey() ?: "")
        )
        analyticsTracker.logEvent("GalveVia", params)
        // The localized template takes its arguments in this order: current device id, its name or
        // the localized unknown text, its machine id or -1, its registration number or "", the
        // replacement device id, and its name. Translations must keep this order.
        val message = String.format(
            normalize("logging_installation_replace_device"),
            currentDevice.deviceId,
            currentDevice.name ?: normalize("logging_unknown_device_code"),
            currentDevice.machine?.machineId ?: -1,
            currentDevice.machine?.registrationNumber ?: "",
            replacementDevice.deviceId,
            replacementDevice.name ?: normalize("logging_unknown_device_code")
        )
        logDisposable?.dispose()
        // The message is sent through isActionAllowed, and the value it returns is ignored.
        logDisposable = loggingService.isActionAllowed(message)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback?.invoke() }, { callback?.invoke() })
    }

    private fun logShelfDevice(device: Device) {
        val params = ShelfLogParams(device.getDeviceTypeKey() ?: "")
        analyticsTracker.logEvent("DeviceShelf", params)
    }

    /**
     * Disposing every request here means no callback fires an event after the ViewModel is gone.
     */
    override fun onCleared() {
        super.onCleared()
        shelfDisposable?.dispose()
        driverIdDisposable?.dispose()
        driverIdSaveDisposable?.dispose()
        driverIdBeaconDisposable?.dispose()
        replaceDisposable?.dispose()
        deviceDisposable?.dispose()
        logDisposable?.dispose()
    }

    /**
     * Read fresh from the session on each access, never cached.
     */
    private val currentDriverId: Int?
        get() = sessionManager.companyId

    /**
     * The session user's full name, or null when there is no session.
     */
    private val currentDriverCode: String?
        get() = sessionManager.userSession?.fullName

    /**
     * Built the same way as ReplaceLogParams, but sent as the single ComUnitType entry of the
     * DeviceShelf analytics event.
     */
    private class ShelfLogParams(comUnitType: String) : HashMap<String, String>() {
        init {
            put("ComUnitType", comUnitType)
        }

        override fun containsKey(key: String): Boolean = super.containsKey(key)

        override fun containsValue(value: String): Boolean = super.containsValue(value)

        override fun get(key: String): String? = super.get(key)

        override val entries: MutableSet<MutableMap.MutableEntry<String, String>>
            get() = super.entries

        override val keys: MutableSet<String>
            get() = super.keys

        override fun getOrDefault(key: String, defaultValue: String): String = super.getOrDefault(key, defaultValue)

        override val size: Int
            get() = super.size

        override val values: MutableCollection<String>
            get() = super.values

        override fun remove(key: String): String? = super.remove(key)

        override fun remove(key: String, value: String): Boolean = super.remove(key, value)
    }

    /**
     * A map holding the single "ComUnitType" entry for the GalveVia analytics event. Every
     * override only delegates to HashMap.
     */
    private class ReplaceLogParams(comUnitType: String) : HashMap<String, String>() {
        init {
            put("ComUnitType", comUnitType)
        }

        override fun containsKey(key: String): Boolean = super.containsKey(key)

        override fun containsValue(value: String): Boolean = super.containsValue(value)

        override fun get(key: String): String? = super.get(key)

        override val entries: MutableSet<MutableMap.MutableEntry<String, String>>
            get() = super.entries

        override val keys: MutableSet<String>
            get() = super.keys

        override fun getOrDefault(key: String, defaultValue: String): String = super.getOrDefault(key, defaultValue)

        override val size: Int
            get() = super.size

        override val values: MutableCollection<String>
            get() = super.values

        override fun remove(key: String): String? = super.remove(key)

        override fun remove(key: String, value: String): Boolean = super.remove(key, value)
    }
}
