/*
 * Gson-mapped booking record that the workshop and address variants extend; each property uses the
 * JSON key in its SerializedName and starts null, except bookingId.
 */
package app.booking2

import app.fleet2.ServiceStatus
import app.fleet2.ServiceType2
import app.model3.MachineWithIds
import java.util.Date
import com.google.gson.annotations.SerializedName

open class BookingBase {
    @SerializedName("VehicleControlVehicle")
    var vehicle: MachineMaintenance? = null

    @SerializedName("BookingDate")
    var bookingDate: Date? = null

    @SerializedName("BookingEndDate")
    var bookingEndDate: Date? = null

    @SerializedName("BookingType")
    var bookingType: ServiceType2? = null

    @SerializedName("BookingStatus")
    var bookingStatus: ServiceStatus? = null

    @SerializedName("AssignedUser")
    var assignedUser: MachineWithIds? = null

    @SerializedName("Notes")
    var notes: String? = null

    /**
     * Defaults to -1 rather than null when the key is absent.
     */
    @SerializedName("BookingId")
    var bookingId: Int? = -1
}
