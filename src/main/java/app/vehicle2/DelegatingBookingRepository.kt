/*
 * Implements VehicleBookingRepository by passing both dates, possibly null, straight to
 * getReservations and returning its Single unchanged, with no sorting.
 */
package app.vehicle2

import app.booking2.BookingBase
import app.vehicle.api.VehicleApi
import io.reactivex.Single
import java.util.Date

class DelegatingBookingRepository(
    private val vehicleControlService: VehicleApi,
) : VehicleBookingRepository {
    override fun fetchBookings(startDate: Date?, endDate: Date?): Single<List<BookingBase>> =
        vehicleControlService.getReservations(startDate, endDate)
}
