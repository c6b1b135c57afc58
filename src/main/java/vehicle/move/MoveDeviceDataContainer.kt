/*
 * Carries the loaded machine and device, the new vehicle's image item and its registration number
 * to confirmation.
 */
package vehicle.move

import app.device.Device
import app.fleet2.Machine
import app.machines3.ParcelableImageItem

data class MoveDeviceDataContainer(
    val machine: Machine?,
    val device: Device?,
    val vehicleFileItem: ParcelableImageItem?,
    val registrationNumber:String?
)
