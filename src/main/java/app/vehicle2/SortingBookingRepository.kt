/*
 * Fetches usage logs and returns them newest first by bookingDate; Kotlin's sort is stable and
 * places bookings with a null date last.
 */
package app.vehicle2

import app.booking2.BookingBase
import app.vehicle.api.VehicleApi
import io.reactivex.Single
import java.util.Date

class SortingBookingRepository(
    private val vehicleControlService: VehicleApi,
) : VehicleBookingRepository {
    override fun fetchBookings(startDate: Date?, endDate: Date?): Single<List<BookingBase>> =
        vehicleControlService.getUsageLogs(startDate, endDate)
            .map { mivaNix ->
                mivaNix.sortedByDescending {
                    it.bookingDate
                }
            }
}
