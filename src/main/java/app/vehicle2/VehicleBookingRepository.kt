package app.vehicle2

import app.booking2.BookingBase
import nz.i_2
import java.util.Date

/**
 * Supplies bookings for a date range as an i_2 stream.
 */
interface VehicleBookingRepository {
    fun fetchBookings(startDate: Date?, endDate: Date?): i_2<List<BookingBase>>
}
