package simpleinstall

import app.device.Device
import app.fleet2.VehicleCategory
import app.machines3.ParcelableImageItem
import com.google.gson.annotations.SerializedName

/**
 * Sent as JSON in fragment arguments, so the serialized names must stay stable. Device is non-null
 * here, unlike in SimpleInstallInputDataContainer. The vehicle photo is left out of the JSON (its Bitmaps
 * don't survive it) and travels in the arguments as a parcel.
 */
data class SimpleInstallVehicleInfoInputDataContainer(
        @SerializedName("Device") val device: Device,
        @SerializedName("RegistrationNumber") val registrationNumber: String?,
        @Transient @SerializedName("VehicleFileItem") val vehicleFileItem: ParcelableImageItem?,
        @SerializedName("MachineVehicleType") val machineVehicleType: VehicleCategory?,
        @SerializedName("ShouldSuggestSetAsDriver") val shouldSuggestSetAsDriver: Boolean
)
