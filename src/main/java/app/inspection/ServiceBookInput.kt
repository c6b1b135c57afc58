package app.inspection

import app.booking2.MachineMaintenance
import app.fleet2.ServiceType
import app.serialization.JsonName

data class ServiceBookInput(
    @JsonName("VehicleControlVehicle")
    var vehicleControlVehicle: MachineMaintenance?,
    @JsonName("BookingId")
    var bookingId: Int?,
    @JsonName("ServiceType")
    var serviceType: ServiceType? = null,
    @JsonName("Notes")
    var notes: String? = null
){
    override fun toString(): String {
        return "ServiceBookInputDataContainer(vehicleControlVehicle=$vehicleControlVehicle, bookingId=$bookingId, serviceType=$serviceType, notes=$notes)"
    }
}
