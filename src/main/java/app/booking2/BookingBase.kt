package app.booking2

import app.fleet2.ServiceStatus
import app.fleet2.ServiceType2
import app.model3.MachineWithIds
import java.util.Date
import ww.c_2

/**
 * Fields shared by WorkshopBooking and BookingWithAddress. All start as null except bookingId.
 */
open class BookingBase {
    @c_2("VehicleControlVehicle")
    var vehicle: MachineMaintenance? = null

    @c_2("BookingDate")
    var bookingDate: Date? = null

    @c_2("BookingEndDate")
    var bookingEndDate: Date? = null

    @c_2("BookingType")
    var bookingType: ServiceType2? = null

    @c_2("BookingStatus")
    var bookingStatus: ServiceStatus? = null

    @c_2("AssignedUser")
    var assignedUser: MachineWithIds? = null

    @c_2("Notes")
    var notes: String? = null

    /**
     * Starts at -1 rather than null, though null can still be assigned.
     */
    @c_2("BookingId")
    var bookingId: Int? = -1
}
