/*
 * Keeps a device code in a SingleLiveEvent; callers read it through getDeviceCode and write it
 * through setDeviceCode.
 */
package app.device2

import androidx.lifecycle.ViewModel
import app.util.SingleLiveEvent

class VehicleLoginViewModel : ViewModel() {
    private val deviceCode = SingleLiveEvent<String>()

    fun getDeviceCode() = deviceCode

    fun setDeviceCode(deviceCode: String) = this.deviceCode.setValue(deviceCode)
}
