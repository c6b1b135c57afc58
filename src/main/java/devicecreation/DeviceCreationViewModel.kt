/*
 * Turns a scanned or typed device code into a registration outcome for the screen. A scan result
 * or a scan error both go to loadServers, which fetches the servers that know the code, drops
 * servers whose system URL repeats, and only when exactly one server remains asks it for the
 * device's registration status. A success status leads to fetching the device itself and emitting
 * a container holding both server and device. Every other outcome stops scanning and either calls
 * clearValue on one of the Void events or pushes an error, and each outcome is also logged to
 * analytics. Three disposables hold the in-flight requests, one per stage, so a new code cancels
 * all earlier requests and onCleared releases them.
 */
package devicecreation

import account.device.CreateAccountDeviceInputDataContainer
import app.analytics.AnalyticsApi
import api.DeviceService
import app.auth3.AuthRepository
import app.device.Device
import app.fleet2.DeviceRegistrationResult
import i18n.normalize
import app.model4.ServerConfig
import app.scan.ScanViewModel
import app.util.SingleLiveEvent
import api.error.ApiErrorCode
import com.tortevio.unified.api.errorshandling.ApiException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.inject

class DeviceCreationViewModel : ScanViewModel() {

    private val serverService: AuthRepository by inject()
    private val deviceService: DeviceService by inject()
    private val eventBus: AnalyticsApi by inject()

    /**
     * One disposable per request stage (server list, status, device); each is disposed before
     * being replaced, so at most one request per stage is live.
     */
    private var serversDisposable: Disposable? = null
    private var statusDisposable: Disposable? = null
    private var deviceDisposable: Disposable? = null

    val deviceConnectedEvent = SingleLiveEvent<CreateAccountDeviceInputDataContainer>()
    val deviceNotFoundEvent = SingleLiveEvent<Void>()
    val severalDevicesFoundEvent = SingleLiveEvent<Void>()
    val deviceNotAllowedEvent = SingleLiveEvent<Void>()
    val userNotAllowedEvent = SingleLiveEvent<Void>()
    val deviceAlreadyUsedEvent = SingleLiveEvent<Void>()

    /**
     * Every analytics call in this class ends here, logging the status string under a single key
     * of a "ScanDeviceForUserCreating" event.
     */
    private fun postScanEvent(deviceStatus: String) {
        val statusMap = HashMap<String, String>()
        statusMap["DeviceStatusForUserCreating"] = deviceStatus
        eventBus.logEvent("ScanDeviceForUserCreating", statusMap)
    }

    private fun postStatusEvent(deviceStatus: DeviceRegistrationResult) {
        // The when is an expression with no else branch, so it must cover every
        // DeviceRegistrationResult value; a new value will not compile until it is mapped here and
        // in onDeviceStatus.
        val deviceStatusString = when (deviceStatus) {
            DeviceRegistrationResult.unspecified -> "Unspecified"
            DeviceRegistrationResult.notAllowed -> "NotAllowed"
            DeviceRegistrationResult.success -> "Success"
            DeviceRegistrationResult.deviceAlreadyUsedForCreating -> "DeviceAlreadyUsedForCreating"
            DeviceRegistrationResult.deviceNotAllowedForCreating -> "DeviceNotAllowedForCreating"
        }
        postScanEvent(deviceStatusString)
    }

    private fun postDeviceNotFound() {
        postScanEvent("DeviceNotFound")
    }

    private fun postSeveralDevicesFound() {
        postScanEvent("SeveralDevicesFound")
    }

    private fun loadServers(imei: String) {
        // An empty code returns before any request is disposed and before scanning is set, so
        // requests for an earlier code keep running.
        if (imei.isEmpty()) {
            return
        }

        // Disposing all three stages first keeps late results for a previous code from firing
        // events after a new code is entered.
        deviceDisposable?.dispose()
        statusDisposable?.dispose()
        serversDisposable?.dispose()
        // Stays true through the status and device requests; each branch that ends the flow sets
        // it back to false.
        scanning.value = true
        // Requests run on the IO scheduler and deliver on the main thread, so the handlers can set
        // LiveData values directly.
        serversDisposable = serverService
                .getDeviceServers(imei)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { list -> this.handleServerList(list, imei) },
                        { e -> this.onGenericError(e) }
                )
    }

    private fun lookupDevice(server: ServerConfig, imei: String) {
        deviceDisposable?.dispose()
        deviceDisposable = deviceService
                .getDeviceByCode(server, imei)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { createdDevice -> this.onCreateSuccess(server, createdDevice) },
                        { e -> this.onCreateError(server, e) }
                )
    }

    private fun checkDeviceStatus(server: ServerConfig, imei: String) {
        statusDisposable?.dispose()
        statusDisposable = deviceService
                .getDeviceStatus(server, imei)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { deviceStatus -> this.onDeviceStatus(server, imei, deviceStatus) },
                        { e -> this.onDeviceStatusError(server, e) }
                )
    }

    private fun onCreateError(server: ServerConfig, error: Throwable) {
        scanning.value = false
        // NULL_RESPONSE and NOT_FOUND both count as device not found, and ACCESS_FORBIDDEN counts
        // as device not allowed; any other throwable is passed on through errorEvents.
        if (error is ApiException && (error.errorCode == ApiErrorCode.NULL_RESPONSE ||
                error.errorCode == ApiErrorCode.NOT_FOUND)) {
            deviceNotFoundEvent.clearValue()
        } else if (error is ApiException && error.errorCode == ApiErrorCode.ACCESS_FORBIDDEN) {
            deviceNotAllowedEvent.clearValue()
        } else {
            errorEvents.value = error
        }
    }

    private fun onCreateSuccess(server: ServerConfig, device: Device) {
        scanning.value = false
        deviceConnectedEvent.value = CreateAccountDeviceInputDataContainer(server, device)
    }

    private fun onGenericError(error: Throwable) {
        scanning.value = false
        errorEvents.value = error
    }

    private fun handleServerList(serverList: List<ServerConfig>, imei: String) {
        // Keep one server per URL, compared ignoring case
        val filteredList = ArrayList<ServerConfig>()
        for (config in serverList) {
            // URLs that differ only in letter case, such as ABC and abc, count as one, and the
            // first in list order is kept.
            val exists = filteredList.isNotEmpty() && filteredList.any { it.systemUrl.equals(config.systemUrl, true) }
            if (!exists) {
                filteredList.add(config)
            }
        }
        val listSize = filteredList.size
        // With zero servers the device is not found; with one, the status check runs with scanning
        // still true; with two or more the flow stops, since no single server can be chosen.
        if (listSize == 0) {
            scanning.value = false
            postDeviceNotFound()
            deviceNotFoundEvent.clearValue()
        } else if (listSize == 1) {
            checkDeviceStatus(filteredList.single(), imei)
        } else {
            scanning.value = false
            postSeveralDevicesFound()
            severalDevicesFoundEvent.clearValue()
        }
    }

    private fun onDeviceStatusError(config: ServerConfig, error: Throwable) {
        scanning.value = false
        errorEvents.value = error
    }

    private fun onDeviceStatus(config: ServerConfig, imei: String, deviceStatus: DeviceRegistrationResult) {
        postStatusEvent(deviceStatus)
        when (deviceStatus) {
            DeviceRegistrationResult.unspecified -> {
                scanning.value = false
                // An unspecified status is surfaced as an ApiException with UNKNOWN_ERROR through
                // the same channel as request failures.
                errorEvents.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
            }
            DeviceRegistrationResult.notAllowed -> {
                scanning.value = false
                userNotAllowedEvent.clearValue()
            }
            DeviceRegistrationResult.success -> {
                // Only a success status leads on to the device request; scanning stays true until
                // that request ends.
                lookupDevice(config, imei)
            }
            DeviceRegistrationResult.deviceAlreadyUsedForCreating -> {
                scanning.value = false
                deviceAlreadyUsedEvent.clearValue()
            }
            DeviceRegistrationResult.deviceNotAllowedForCreating -> {
                scanning.value = false
                deviceNotAllowedEvent.clearValue()
            }
        }
    }

    /**
     * The result string is kept in storedText and treated as the device code.
     */
    override fun onScanResult(result: String) {
        storedText = result
        loadServers(result)
    }

    /**
     * A scan error goes the same way as a result, so its string is also stored and looked up as a
     * device code.
     */
    override fun onScanError(result: String) {
        storedText = result
        loadServers(result)
    }

    override fun startScan() {
        super.startScan()

        // After the base start, the screen is marked busy with scanStarted false and shows the
        // "enter_imei" text from normalize.
        scanStarted.value = false
        busy.value = true
        summaryMessage.value = normalize("enter_imei")
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing all three stages stops any pending callback from writing to LiveData after the
        // view model is cleared.
        serversDisposable?.dispose()
        statusDisposable?.dispose()
        deviceDisposable?.dispose()
    }

}
