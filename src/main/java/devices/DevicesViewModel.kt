/*
 * Loads devices for one DeviceStatus from a DevicesSource picked by that status's value, then
 * filters them by search text, and optionally through filterActive, before publishing to
 * devicesLiveData. Reloads start from onScreenResumed, unless onFilterChanged set skipRefresh
 * first, or from a forced onRefreshRequested. Each reload disposes the previous subscription, so
 * only the latest request can post results. Call setPendingSelection before a reload: selectedId
 * is passed to getDevices, and sortEnabled is read when the list is posted. Search changes
 * re-filter the cached list without calling the source.
 */
package devices

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.device.Device
import app.devices2.DeviceFilter
import app.devices2.DevicesSource
import app.di.DeviceStatus
import app.util.SingleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

class DevicesViewModel(
    private val getDevicesUseCaseType: DeviceStatus
) : ViewModel(), KoinComponent {

    //Flags
    private var sortEnabled: Boolean = false
    private var skipRefresh = false

    //Pending data reloading flags
    private var selectedId: Int? = null

    //Retrieved data
    private var devices: List<Device> = listOf()

    //Search text
    private var searchText: String = ""

    //Subscriptions
    private var refreshDisposable: Disposable? = null

    val devicesLiveData = MutableLiveData<DevicesListContainer>()
    val refreshEvent = SingleLiveEvent<Void>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val errorEvent = SingleLiveEvent<Throwable>()

    val filterUseCase: DeviceFilter by inject()
    /**
     * Koin resolves this lazily, on first access, using a qualifier named after
     * getDevicesUseCaseType.value, so each status maps to its own registered source.
     */
    val devicesRepository: DevicesSource by inject(named(getDevicesUseCaseType.value))

    private fun postError(throwable: Throwable) {
        errorEvent.value = throwable
    }

    private fun postDevices(retrievedDevices: List<Device>, scrollToTop: Boolean) {
        devices = retrievedDevices
        postDeviceList(scrollToTop)
    }

    private fun postDeviceList(scrollToTop: Boolean) {
        // The status picks the filter: waiting devices match on name or serial only, while active
        // and replacePending also match on vehicle.
        val sortedDevices = when (getDevicesUseCaseType) {
            DeviceStatus.waiting -> filterUseCase.filterByNameOrSerial(devices, searchText)
            DeviceStatus.active, DeviceStatus.replacePending -> filterUseCase.filterByNameSerialOrVehicle(
                devices,
                searchText
            )
        }.let { filtering ->
            if (sortEnabled) {
                filterUseCase.filterActive(filtering)
            } else {
                filtering
            }
        }
        devicesLiveData.value = DevicesListContainer(sortedDevices, scrollToTop)
    }

    fun onSearchChanged(search: String) {
        searchText = search
        // Always scrolls to the top, because the visible list changes; only the cached devices are
        // filtered.
        postDeviceList(true)
    }

    fun deselectDevice(deviceId: Int?) {
        // Mutates the matching cached Device in place; a null id matches nothing, so nothing
        // changes.
        devices.forEach { device ->
            if (deviceId != null && device.deviceId == deviceId) {
                device.isIdentified = false
                refreshEvent.clearValue()
            }
        }
    }

    fun selectDevice(deviceId: Int?) {
        devices.forEach { device ->
            if (deviceId != null && device.deviceId == deviceId) {
                device.isIdentified = true
                refreshEvent.clearValue()
            }
        }
    }

    fun onFilterChanged(filterChanged: Boolean) {
        skipRefresh = true
    }

    fun onRefreshRequested(forceUpdate: Boolean) {
        if (forceUpdate) {
            reloadDevices(true)
        }
    }

    fun onScreenResumed() {
        // Exactly one resume after onFilterChanged is skipped; the flag then resets, so the next
        // resume reloads.
        if (skipRefresh.not()) {
            reloadDevices(false)
        }
        skipRefresh = false
    }

    fun setPendingSelection(deviceId: Int?, sortEnabled: Boolean) {
        selectedId = deviceId
        this.sortEnabled = sortEnabled
    }

    private fun reloadDevices(scrollToTop: Boolean) {
        // Disposing first keeps an earlier, slower load from posting stale devices over a newer
        // one.
        refreshDisposable?.dispose()
        refreshDisposable = devicesRepository.getDevices(selectedId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingLiveData.value = true }
            .doFinally { loadingLiveData.value = false }
            .subscribe({ postDevices(it, scrollToTop) }, { postError(it) })
    }

    override fun onCleared() {
        super.onCleared()
        // Stops an in-flight load from writing to LiveData after the ViewModel is gone.
        refreshDisposable?.dispose()
    }
}
