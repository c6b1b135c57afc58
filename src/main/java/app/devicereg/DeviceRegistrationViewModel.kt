/*
 * Turns a scanned code into a MAC address check for the current device. Each scan callback stores
 * the code and calls registerDevice, which runs the service check and passes the Boolean to
 * handleResult. A true result posts the MAC to macResult, a false one goes to notifyDone, and an
 * error goes to errorEvents. resetDevice must run before any scan callback, because device is
 * lateinit and is read there.
 */
package app.devicereg

import api.DeviceService
import app.device.Device
import app.i18n.normalize
import app.scan.ScanViewModel
import app.util.SingleLiveEvent
import org.koin.core.component.inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class DeviceRegistrationViewModel : ScanViewModel() {

    val repository: DeviceService by inject()
    private var disposable: Disposable? = null
    lateinit var device: Device

    val macResult = SingleLiveEvent<String>()
    val completion = SingleLiveEvent<Void>()

    private fun handleResult(checkResult: Boolean, mac: String) {
        if (checkResult) {
            postMac(mac)
        } else {
            notifyDone()
        }
    }

    private fun showError(e: Throwable) {
        errorEvents.value = e
    }

    private fun notifyDone() {
        completion.clearValue()
    }

    private fun postMac(mac: String) {
        macResult.value = mac
    }

    /**
     * Empty codes are dropped with no service call and no change to scanning. Any check still
     * running is disposed first, so only the latest scan's result can reach handleResult. The
     * doFinally step sets scanning back to false after both success and error.
     */
    private fun registerDevice(deviceId: Int, mac: String) {
        if (mac.isEmpty()) return

        disposable?.dispose()
        // Check runs on a background scheduler, result is delivered on the main thread
        disposable = repository.checkMacAddress(mac, deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { scanning.value = true }
            .doFinally { scanning.value = false }
            .subscribe(
                { isSuccess -> handleResult(isSuccess, mac) },
                { error -> showError(error) }
            )
    }

    override fun onScanResult(code: String) {
        storedText = code
        registerDevice(device.deviceId, code)
    }

    /**
     * A scan error takes the same path as a result: the code is stored and checked as a MAC.
     */
    override fun onScanError(code: String) {
        storedText = code
        registerDevice(device.deviceId, code)
    }

    override fun startScan() {
        super.startScan()
        busy.value = true
        summaryMessage.value = normalize("write_device_mac")
    }

    fun resetDevice(device: Device?) {
        this.device = device ?: Device()
    }

    /**
     * Disposing here stops a pending check from calling back into a cleared view model.
     */
    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }
}
