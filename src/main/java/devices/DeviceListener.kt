/*
 * Callback contract through which a changed Device is handed to a listener.
 */
package devices

import app.device.Device

interface DeviceListener {
    fun onDeviceChanged(device: Device)
}
