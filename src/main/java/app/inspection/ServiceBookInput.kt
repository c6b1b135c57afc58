/*
 * Gson payload for booking a service on a vehicle-control vehicle. Service type and notes default
 * to null, so callers can build it from the vehicle and booking id alone.
 */
package app.inspection

import app.booking2.MachineMaintenance
import app.fleet2.ServiceType
import com.google.gson.annotations.SerializedName

data class ServiceBookInput(
    @SerializedName("VehicleControlVehicle")
    var vehicleControlVehicle: MachineMaintenance?,
    @SerializedName("BookingId")
    var bookingId: Int?,
    @SerializedName("ServiceType")
    var serviceType: ServiceType? = null,
    @SerializedName("Notes")
    var notes: String? = null
){
    override fun toString(): String {
        return "ServiceBookInputDataContainer(vehicleControlVehicle=$vehicleControlVehicle, bookingId=$bookingId, serviceType=$serviceType, notes=$notes)"
    }
}
