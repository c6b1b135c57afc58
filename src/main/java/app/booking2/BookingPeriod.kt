package app.booking2

import java.util.Date
import ww.c_2

/**
 * Base for ServiceBooking and InspectionBooking; every field starts as null.
 */
open class BookingPeriod {
    @c_2("VehicleControlVehicle")
    var vehicle: MachineMaintenance? = null

    @c_2(value = "StartBookingDate", alternate = ["BookingDate"])
    var startBookingDate: Date? = null

    @c_2("EndBookingDate")
    var endBookingDate: Date? = null
}
