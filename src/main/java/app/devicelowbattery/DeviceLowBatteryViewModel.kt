/*
 * Turns one device into the low-battery screen's texts and sends its replacement request. Call
 * setDevice first. updateDescriptions emits at most one message event. loadReplacementStatus sends
 * the device id to DeviceService.releaseDevice. Loading, success and errors go out through
 * LiveData and single events, and a successful request also logs an analytics event.
 */
package app.devicelowbattery

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import api.DeviceService
import api.error.ApiErrorCode
import app.analytics.AnalyticsApi
import app.device.Device
import app.fleet2.DeviceModel
import i18n.formatDate
import app.i18n.normalize
import app.mapping.getDeviceTypeKey
import app.mapping.isSensorInputEnabled
import app.util.SingleLiveEvent

import com.tortevio.unified.api.errorshandling.ApiException

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DeviceLowBatteryViewModel : ViewModel(), KoinComponent {

    /**
     * The one request in flight, replaced on each fetch and disposed when the view model is
     * cleared.
     */
    private var disposable: Disposable? = null

    private val deviceRepository by inject<DeviceService>()
    private val tracker by inject<AnalyticsApi>()

    /**
     * Starts as an empty Device, so the methods can run before setDevice is called.
     */
    private var device: Device = Device()

    val loadingState: MutableLiveData<Boolean> = MutableLiveData()
    val replaceRfidMessage: SingleLiveEvent<String> = SingleLiveEvent()
    val orderedDescription: SingleLiveEvent<String> = SingleLiveEvent()
    val rechargeDescription: SingleLiveEvent<String> = SingleLiveEvent()
    val replacementDescription: SingleLiveEvent<String> = SingleLiveEvent()
    val replacementRequested: SingleLiveEvent<Void> = SingleLiveEvent()
    val error: SingleLiveEvent<Throwable> = SingleLiveEvent()

    fun setDevice(device: Device?) {

        this.device = device ?: Device()
    }

    fun loadReplacementStatus() {
        fetchReplacementStatus()
    }

    /**
     * Picks one message in this order: sensor input first, then an existing replacement order,
     * then the device model. Each branch fills a different event.
     */
    fun updateDescriptions() {
        if (device.isSensorInputEnabled()) {
            replaceRfidMessage.setValue(normalize("device_low_battery_replace_battery_rfid"))
        } else {
            val replacementOrderDate = device.replacementOrderDate
            if (replacementOrderDate != null) {
                val formattedDate = formatDate(replacementOrderDate, "dd/MM/yyyy")
                val message = String.format(
                    normalize("device_low_battery_ordered_device_description"),
                    formattedDate
                )
                orderedDescription.setValue(message)
            } else {
                // Without an order date, tq394 and tq399 get the replacement text with the
                // button's label inserted, and tq404 gets the recharge text. Any other model sets
                // no event.
                when (device.type) {
                    DeviceModel.tq394, DeviceModel.tq399 -> {
                        val formattedDescription = String.format(
                            normalize("device_low_battery_order_device_replacement_description"),
                            normalize("device_low_battery_order_device_replacement_button")
                        )
                        replacementDescription.setValue(formattedDescription)
                    }
                    DeviceModel.tq404 -> {
                        rechargeDescription.setValue(normalize("device_low_battery_recharge_battery_description_tq_404"))
                    }
                    else -> {}
                }
            }
        }
    }

    private fun fetchReplacementStatus() {
        // Drops an earlier request so its result can't land after this one. Its doFinally clears
        // loading before the new subscription sets it again.
        disposable?.dispose()

        // Runs the request off the main thread and delivers the result on the main thread
        disposable = deviceRepository.releaseDevice(device.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingState.setValue(true) }
            .doFinally { loadingState.setValue(false) }
            .subscribe({ handleReplacementResult(it)}, { postError(it) })
    }

    private fun handleReplacementResult(hasSucceed: Boolean) {

        if (hasSucceed) {
            sendReplacementEvent()
            replacementRequested.call()
        } else {
            // A false result is reported like a failed call, as an ApiException with UNKNOWN_ERROR
            // on the same error event.
            error.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    private fun sendReplacementEvent() {
        val deviceType = device.getDeviceTypeKey()
        // A device with no type key logs nothing, but replacementRequested still fires.
        deviceType?.let {
            tracker.logEvent("DeviceRequestedReplacement", ComUnitTypeMap(it))
        }
    }

    private fun postError(throwable: Throwable) {
        error.setValue(throwable)
    }

    override fun onCleared() {
        super.onCleared()
        // Keeps a pending request from updating the LiveData of a cleared view model.
        disposable?.dispose()
    }

    /**
     * A one-entry analytics parameter map: type key k gives {ComUnitType=k}.
     */
    class ComUnitTypeMap(deviceType: String) : HashMap<String, String>() {
        init {
            put("ComUnitType", deviceType)
        }
    }
}
