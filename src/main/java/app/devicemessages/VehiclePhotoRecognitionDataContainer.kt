package app.devicemessages

/**
 * Data holder for vehicle registration number and machine description
 *
 * @property registrationNumber vehicle registration number
 * @property machineDescription machine description
 * */
data class VehiclePhotoRecognitionDataContainer(
    val registrationNumber: String?,
    val machineDescription: String?
)
