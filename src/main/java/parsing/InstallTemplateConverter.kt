package parsing

import app.device.DeviceInfo
import app.device.DeviceSetting
import app.fleet2.VehicleProperty

/**
 * Turns an install template (one optional setting per vehicle field) into the list of the fields it
 * holds, each setting typed by its field.
 */
class InstallTemplateConverter {
    fun convert(template: DeviceInfo): List<DeviceSetting> = listOf(
        template.registrationNumber to VehicleProperty.registrationNumber,
        template.odometer to VehicleProperty.odometer,
        template.engineHours to VehicleProperty.engineHours,
        template.productionHours to VehicleProperty.productionHours,
        template.fuelType to VehicleProperty.fuelType,
        template.vehicleName to VehicleProperty.vehicleName,
        template.manufacturer to VehicleProperty.manufacturer,
        template.model to VehicleProperty.model,
        template.productionYear to VehicleProperty.productionYear,
        template.serialNumber to VehicleProperty.serialNumber
    ).mapNotNull { (setting, property) -> setting?.apply { type = property } }
}
