/*
 * Passes a Device to observers through a SingleLiveEvent that setDevice sets.
 */
package simpleinstall

import androidx.lifecycle.ViewModel
import app.device.Device
import app.util.SingleLiveEvent

class DeviceViewModel : ViewModel() {

    val deviceLiveData = SingleLiveEvent<Device>()

    fun setDevice(device: Device) {
        deviceLiveData.value = device
    }
}
