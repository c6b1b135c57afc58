/*
 * Gson payload pairing a vehicle-control vehicle with an optional booking id. It is serialized
 * under the names "VehicleControlVehicle" and "BookingId".
 */
package app.inspection

import app.booking2.MachineMaintenance
import com.google.gson.annotations.SerializedName

data class InspectionBookInput(
    @SerializedName("VehicleControlVehicle")
    var vehicleControlVehicle: MachineMaintenance?,
    @SerializedName("BookingId")
    var bookingId: Int?
) {
    /**
     * The printed label uses the DataContainer name rather than the class name.
     */
    override fun toString(): String {
        return "InspectionBookInputDataContainer(vehicleControlVehicle=$vehicleControlVehicle, bookingId=$bookingId)"
    }
}
