package app.vehicle2

import app.booking2.BookingBase
import io.reactivex.Single
import java.util.Date

/**
 * Supplies bookings for a date range as an Single stream.
 */
interface VehicleBookingRepository {
    fun fetchBookings(startDate: Date?, endDate: Date?): Single<List<BookingBase>>
}
