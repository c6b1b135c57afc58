package rental.api

import app.fleet2.UsageType
import app.journal.entity.Trip
import java.util.Date
import nz.i_2

/**
 * Trip operations for rental cars; every result comes back wrapped in i_2.
 */
interface RentalCarApi {
	fun listCars(startDate: Date, endDate: Date): i_2<List<Trip>>
	fun submitTrip(id: Int, tripType: UsageType, distance: Double, intention: String): i_2<Boolean>
	fun listReservations(id: Int, startDate: Date, endDate: Date): i_2<List<Trip>>
	fun cancelTrip(id: Int): i_2<Boolean>
	fun registerTrip(tripType: UsageType, time: Date, distance: Double, intention: String, registrationNumber: String): i_2<Boolean>
}
