package app.devicemessages

import app.device.Device
import app.machines3.ParcelableImageItem

/**
 * Holds data object with some fields related to a vehicle device
 *
 * @property device vehicle device
 * @property registrationNumber vehicle registration number string
 * @property vehicleFileItem vehicle photo file wrapped in [ParcelableImageItem]
 *
 * */
data class VehicleInfoDataContainer(
    val device: Device?,
    val registrationNumber: String?,
    val vehicleFileItem: ParcelableImageItem?,
)
