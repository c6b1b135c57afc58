/*
 * Fetches a device by id through DeviceService and reports the result on the main thread through
 * deviceSelectedEvent or errorEvent, with loading set to true for the duration of the request.
 * Callers first store a device with setSelectedDevice, then call reloadSelected to fetch a fresh
 * copy by its deviceId. At most one request subscription is held; it is disposed when a new load
 * starts or the view model is cleared.
 */
package deviceselect

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.DeviceService
import app.device.Device
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.mp.KoinPlatformTools
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class DeviceSelectViewModel: ViewModel(), KoinComponent {
  /**
   * Resolved from Koin on first use, so nothing is looked up until a load runs.
   */
  private val deviceService by lazy(KoinPlatformTools.defaultLazyMode()) { get<DeviceService>() }
  private var subscription: Disposable? = null
  private var selectedDevice: Device? = null

  var deviceSelectedEvent = SingleLiveEvent<Device>()
    private set
  val loading = MutableLiveData<Boolean>()
  val errorEvent = SingleLiveEvent<Throwable>()

  private fun loadDevice(deviceId: Int) {
    // Disposing the previous request first stops an older, slower response from emitting after the
    // newer one.
    subscription?.dispose()
    subscription = deviceService.getDeviceById(deviceId)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .doOnSubscribe { loading.setValue(true) }
      .doFinally { loading.setValue(false) }
      .subscribe({ device -> postDevice(device) }, { error -> postError(error) })
  }

  fun reloadSelected() {
    // With no stored device this call does nothing and fires no event.
    if (selectedDevice != null) {
      loadDevice(selectedDevice!!.deviceId)
    }
  }

  fun setSelectedDevice(device: Device?) {
    selectedDevice = device
  }

  /**
   * setValue requires the main thread, which observeOn(AndroidSchedulers.mainThread()) in
   * loadDevice provides.
   */
  private fun postError(e: Throwable) {
    errorEvent.setValue(e)
  }

  private fun postDevice(device: Device) {
    deviceSelectedEvent.setValue(device)
  }

  override fun onCleared() {
    super.onCleared()
    // Stops a request still in flight from setting values after the view model is gone.
    subscription?.dispose()
  }
}
