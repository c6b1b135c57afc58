/*
 * Callback through which DeviceInputAdapter reports the tapped device input.
 */
package app.deviceinput2

import app.device.DeviceConfiguration

interface DeviceInputListener {
    fun onDeviceInputClick(deviceInput: DeviceConfiguration)
}
