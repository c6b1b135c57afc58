/*
 * Bundles a machine with its current and chosen replacement device.
 */
package replacedevice

import app.device.Device
import app.fleet2.Machine

data class ReplaceDeviceDataContainer(var machine: Machine?, var currentDevice: Device?, var newDevice: Device?)
