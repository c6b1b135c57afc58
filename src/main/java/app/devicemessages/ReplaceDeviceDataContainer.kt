package app.devicemessages

import app.device.Device

/**
 * Holds data object which is sed when replacing
 * physic device
 *
 * @property currentDevice device which was initially
 * registered
 * @property replacementDevice device which was used to replace
 * initially registered physical device
 * */
data class ReplaceDeviceDataContainer(
    val currentDevice: Device,
    val replacementDevice: Device
)
