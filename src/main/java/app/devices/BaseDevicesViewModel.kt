/*
 * Base for device list screens, exposing LiveData for loading, counts, errors, search placeholder
 * text and refresh. Subclasses decide whether devices can be removed and react to selection and
 * removal. Setters use value, so callers must be on the main thread. The repository is injected
 * lazily through Koin.
 */
package app.devices

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.DeviceService
import app.device.Device
import app.i18n.normalize
import app.paging.PagingTabItem
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

abstract class BaseDevicesViewModel : ViewModel(), KoinComponent {

    abstract fun canRemoveDevices(): Boolean

    abstract fun onDeviceSelected(device: Device?)

    abstract fun onDeviceRemoved(device: Device)

    /**
     * Null means no index has been chosen.
     */
    var selectedIndex: Int? = null
    val deviceRepository: DeviceService by inject()

    val devicesResult = MutableLiveData<List<PagingTabItem>>()
    val loading = MutableLiveData<Boolean>()
    val error = SingleLiveEvent<Throwable>()
    val devicesCount = MutableLiveData<Int>()
    val searchPlaceholder = MutableLiveData<String>()
    val refreshSignal = SingleLiveEvent<Void>()
    val messageResource = SingleLiveEvent<Int>()
    val resultCode = SingleLiveEvent<Int>()

    open fun refresh() {
        // Behaves the same as reload unless a subclass overrides refresh.
        refreshSignal.clearValue()
    }

    fun showLoading() {
        loading.value = true
    }

    fun hideLoading() {
        loading.value = false
    }

    fun updateDevicesCount(devicesList: List<Device>) {
        devicesCount.value = devicesList.size
    }

    /**
     * Index 0 gives the waiting placeholder, and 1 or 2 give the installed one. Any other index
     * leaves the previous text.
     */
    fun updateSearchPlaceholder(index: Int) {
        if (index == DeviceStatus.waiting.value) {
            searchPlaceholder.value = normalize("waiting_devices_search_placeholder")
        }
        if (index == DeviceStatus.installed.value || index == DeviceStatus.replacePending.value) {
            searchPlaceholder.value = normalize("installed_devices_search_placeholder")
        }
    }

    fun reload() {
        refreshSignal.clearValue()
    }

}
