/*
 * Declares the rental-car trip calls: listing trips and reservations over a date range, and
 * creating, updating or cancelling a trip.
 */
package rental.api

import app.fleet2.UsageType
import app.journal.entity.Trip
import java.util.Date
import io.reactivex.Single

/**
 * Trip operations for rental cars; every result comes back wrapped in Single.
 */
interface RentalCarApi {
	fun listCars(startDate: Date, endDate: Date): Single<List<Trip>>
	fun submitTrip(id: Int, tripType: UsageType, distance: Double, intention: String): Single<Boolean>
	fun listReservations(id: Int, startDate: Date, endDate: Date): Single<List<Trip>>
	fun cancelTrip(id: Int): Single<Boolean>
	/**
	 * Unlike submitTrip, this identifies the car by registration number rather than a trip id.
	 */
	fun registerTrip(tripType: UsageType, time: Date, distance: Double, intention: String, registrationNumber: String): Single<Boolean>
}
