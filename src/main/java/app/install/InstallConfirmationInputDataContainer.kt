/*
 * Carries the values gathered for confirming an install, such as the machine, device, vehicle
 * readings and attached files, as a single object that Gson can map to and from JSON.
 */
package app.install

import app.device.Device
import app.device.DeviceConfiguration
import app.fleet2.FuelType
import app.fleet2.Machine
import app.fleet2.VehicleCategory
import app.machines3.ParcelableImageItem
import com.google.gson.annotations.SerializedName

/**
 * Each property maps to the PascalCase JSON key in its SerializedName annotation. Only device and
 * vehicleType are non-null. fileItemsList alone is a var, so its list can be replaced after
 * construction. Equality, hashing and copy cover all seventeen properties.
 */
data class InstallConfirmationInputDataContainer(
    @SerializedName("CurrentMachine") val currentMachine: Machine?,
    @SerializedName("Device") val device: Device,
    @SerializedName("RegistrationNumber") val registrationNumber: String?,
    @SerializedName("VehicleType") val vehicleType: VehicleCategory,
    @SerializedName("Odometer") val odometer: Double?,
    @SerializedName("EngineHours") val engineHours: Double?,
    @SerializedName("ProductionHours") val productionHours: Double?,
    @SerializedName("CompanyName") val companyName: String?,
    @SerializedName("Manufacturer") val manufacturer: String?,
    @SerializedName("Model") val model: String?,
    @SerializedName("FuelType") val fuelType: FuelType?,
    @SerializedName("FuelTankVolume") val fuelTankVolume: Double?,
    @SerializedName("ProductionYear") val productionYear: Int?,
    @SerializedName("SerialNumber") val serialNumber: String?,
    @SerializedName("MachineDescription") val machineDescription: String?,
    @SerializedName("DeviceInputsList") val deviceInputsList: List<DeviceConfiguration>?,
    @SerializedName("FileItemsList") var fileItemsList: List<ParcelableImageItem>?
)
