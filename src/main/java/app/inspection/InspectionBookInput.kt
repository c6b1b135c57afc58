package app.inspection

import app.booking2.MachineMaintenance
import app.serialization.JsonName

data class InspectionBookInput(
    @JsonName("VehicleControlVehicle")
    var vehicleControlVehicle: MachineMaintenance?,
    @JsonName("BookingId")
    var bookingId: Int?
) {
    override fun toString(): String {
        return "InspectionBookInputDataContainer(vehicleControlVehicle=$vehicleControlVehicle, bookingId=$bookingId)"
    }
}
