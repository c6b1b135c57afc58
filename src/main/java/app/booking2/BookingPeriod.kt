/*
 * Base for service and inspection bookings, holding a vehicle and start and end dates; the start
 * date is also read from the key BookingDate.
 */
package app.booking2

import java.util.Date
import com.google.gson.annotations.SerializedName

open class BookingPeriod {
    @SerializedName("VehicleControlVehicle")
    var vehicle: MachineMaintenance? = null

    @SerializedName(value = "StartBookingDate", alternate = ["BookingDate"])
    var startBookingDate: Date? = null

    @SerializedName("EndBookingDate")
    var endBookingDate: Date? = null
}
