/*
 * Shared state for a device list: keyword, selection, count, index and the posted device list,
 * plus null-valued signals for refresh and clear. Every method assigns value, so all calls belong
 * on the main thread.
 */
package app.devices

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.device.Device
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent

class DeviceListViewModel : ViewModel(), KoinComponent {

    val searchKeyword = MutableLiveData<String>()
    val selectedDevice = SingleLiveEvent<Device>()
    val devicesList = SingleLiveEvent<List<Device>>()
    /**
     * Carries no data. LiveData dispatches each assignment, so setting null again still notifies
     * observers.
     */
    val refreshSignal = MutableLiveData<Void?>()
    val clearSignal = MutableLiveData<Void?>()
    val count = MutableLiveData<Int?>()
    val selectedIndex = MutableLiveData<Int?>()

    fun postDevices(devicesList: List<Device>) {
        this.devicesList.value = devicesList
    }

    fun triggerClear() {
        clearSignal.value = null
    }

    fun setSelectedIndex(index: Int?) {
        selectedIndex.value = index
    }

    fun setCount(deviceCount: Int?) {
        count.value = deviceCount
    }

    fun triggerRefresh() {
        refreshSignal.value = null
    }

    fun setSearchKeyword(searchKeyword: String) {
        this.searchKeyword.value = searchKeyword
    }

    fun selectDevice(device: Device) {
        selectedDevice.value = device
    }
}
