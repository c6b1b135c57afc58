package app.device.imei

import api.DeviceService
import app.device.Device
import app.fleet2.DeviceStatus
import app.mapping.isCompatible
import app.scan.ScanViewModel
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import api.error.ApiErrorCode
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import app.i18n.normalize
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Contains screen specific logic for entering IMEI number
 *  * Store the entered text
 *  * Submit api call to lookup status of IMEI
 */
class ImeiEntryViewModel : ScanViewModel() {
    /**
     * The api used to find the device
     */
    val repository: DeviceService by inject()

    /**
     * Event which alerts the view that the IMEI is invalid
     */
    val invalidImeiEvent = SingleLiveEvent<Void>()
    private val activeDevice = SingleLiveEvent<Device>()

    /**
     * Event which alerts the view that the IMEI was not found
     */
    val notFoundEvent = SingleLiveEvent<Void>()

    val activeDeviceData = activeDevice

    /**
     * Event which alerts the view that access is forbidden
     */
    val forbiddenEvent = SingleLiveEvent<Void>()

    /**
     * The device is found but not active
     */
    private val inactiveDevice = SingleLiveEvent<Device>()
    val inactiveDeviceData = inactiveDevice

    /**
     *  Disposable for the running lookup
     */
    private var submitDisposable: Disposable? = null


    /**
     * Submit an api call to lookup status of IMEI
     *
     * @param submitText text to use for the IMEI
     */
    private fun lookupImei(submitText: String) {
        // Empty text is ignored without a call or event, and any earlier lookup keeps running.
        if (submitText.isEmpty())
            return

        // Only the latest lookup can deliver a result.
        submitDisposable?.dispose()
        val observable = repository.getDeviceByQrCode(submitText)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { scanning.value = true }
            .doFinally { scanning.value = false }
        // Results go to handleDeviceStatus and failures to handleError.
        submitDisposable = observable.subscribe({ handleDeviceStatus(it) }, ::handleError)
    }

    /**
     * Handle the error for not found and forbidden; forward the others off via superclass
     * Posts to [notFoundEvent], forbiddenEvent or [errorEvents]
     *
     * @param it Throwable from failed api call
     * @see notFoundEvent
     * @see forbiddenEvent
     * @see errorEvents
     */
    private fun handleError(it: Throwable) {
        // these are the ways to know if the api can't find the IMEI
        if (it is ApiException) {
            // NULL_RESPONSE and NOT_FOUND both mean the IMEI is unknown. Both end in notFoundEvent
            // and return before the forbidden check.
            when (it.errorCode) {
                ApiErrorCode.NULL_RESPONSE,
                ApiErrorCode.NOT_FOUND -> {
                    notFoundEvent.clearValue();return
                }
                else -> {}
            }
        }
        // same deal for forbidden
        if (it is ApiException && it.errorCode == ApiErrorCode.ACCESS_FORBIDDEN)
            // Every other error, including throwables that are not ApiException, goes to
            // errorEvents.
            forbiddenEvent.clearValue()
        else
            errorEvents.value = it
    }

    /**
     * Handle the return of the device
     * Posts to [activeDevice] or [inactiveDevice] or [notFoundEvent]
     *
     * @param device Device found from api
     * @see activeDevice
     * @see inactiveDevice
     * @see notFoundEvent
     */
    private fun handleDeviceStatus(device: Device) {
        // Compatibility is checked before state, so an incompatible device raises invalidImeiEvent
        // whatever its state.
        if (!device.isCompatible()) {
            invalidImeiEvent.clearValue()
            return
        }

        when (device.comUnitState) {
            // An unspecified state is treated the same as an unknown IMEI.
            DeviceStatus.unspecified -> notFoundEvent.clearValue()
            DeviceStatus.active -> activeDevice.value = device
            // Every listed state other than active counts as inactive. States not listed post no
            // event at all.
            DeviceStatus.shelfed,
            DeviceStatus.inactive,
            DeviceStatus.delivered,
            DeviceStatus.installed,
            DeviceStatus.inService,
            DeviceStatus.inServiceAutoBackToActive,
            DeviceStatus.notWorking,
            DeviceStatus.unknown,
            DeviceStatus.replacePending -> inactiveDevice.value = device
            else -> {}

        }

    }

    /**
     * Set result as string and then send it out.
     *
     * @param code text string from scan
     * @see [lookupImei]
     */
    override fun onScanResult(code: String) {
        // The text is stored even when empty, although the lookup is then skipped.
        storedText = code
        lookupImei(code)
    }

    /**
     * Call [lookupImei] as normal with string
     *
     * Warning, this doesn't ensure the string is a valid result or not
     *
     * @param code text string from scan
     * @see [lookupImei]
     */
    override fun onScanError(code: String) {
        // Takes the same path as a successful scan. The code string goes to the lookup without any
        // check.
        storedText = code
        lookupImei(code)
    }

    /**
     * Set Busy to TRUE
     * Announce what the UI will appear as
     *
     * @see [busy]/[summaryMessage]
     */
    override fun startScan() {
        super.startScan()
        busy.value = true

        summaryMessage.value = "enter_imei".normalize()

    }

    /**
     * Disposes the running lookup so no event is posted after the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        submitDisposable?.dispose()
    }


}
