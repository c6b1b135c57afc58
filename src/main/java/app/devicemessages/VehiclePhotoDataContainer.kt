package app.devicemessages

import app.fleet2.VehicleCategory
import app.machines3.ParcelableImageItem

/**
 *
 * @property vehicleFileItem file descriptor for vehicle photo which is wrapped in [ParcelableImageItem]
 * @property registrationNumber registration number of the vehicle
 * @property machineVehicleType type of the vehicle
 * */
data class VehiclePhotoDataContainer(
    val vehicleFileItem: ParcelableImageItem?,
    val registrationNumber: String?,
    val machineVehicleType: VehicleCategory?,
)
