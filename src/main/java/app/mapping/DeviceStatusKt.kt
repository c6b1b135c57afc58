/*
 * Maps each DeviceErrorCode to a status text, through normalize of a fixed key, and to a color
 * resource id for a machine's device state.
 */
package app.mapping

import app.i18n.normalize
import app.machines3.DeviceErrorCode
import com.tortevio.vallevel.R

fun DeviceErrorCode.getDeviceStatusText(): String {
    // The when has no else branch, so it must list all six codes. A new DeviceErrorCode value will
    // not compile until it gets a case here and in getDeviceStatusColor.
    return when(this) {
        DeviceErrorCode.none -> normalize("machine_device_connected")
        DeviceErrorCode.deviceUnplugged -> normalize("machine_device_unplugged_alarm")
        DeviceErrorCode.deviceUnpluggedAndLostCommunication -> normalize("machine_device_unplugged_lost_communication_alarm")
        DeviceErrorCode.deviceLostCommunication -> normalize("machine_device_lost_communication_alarm")
        DeviceErrorCode.deviceNeverCommunicated -> normalize("machine_device_never_communicated_alarm")
        DeviceErrorCode.deviceNotInstalled -> normalize("machine_device_not_installed")
    }
}

fun DeviceErrorCode.getDeviceStatusColor(): Int {
    return when(this) {
        // Only none counts as success; every other code, deviceNotInstalled included, gets the
        // error color.
        DeviceErrorCode.none -> R.color.success_color
        DeviceErrorCode.deviceUnplugged -> R.color.error_color
        DeviceErrorCode.deviceUnpluggedAndLostCommunication -> R.color.error_color
        DeviceErrorCode.deviceLostCommunication -> R.color.error_color
        DeviceErrorCode.deviceNeverCommunicated -> R.color.error_color
        DeviceErrorCode.deviceNotInstalled -> R.color.error_color
    }
}
