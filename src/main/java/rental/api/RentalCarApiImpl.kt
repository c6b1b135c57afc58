/*
 * Implements RentalCarApi by converting dates to timestamp text and usage types to their integer
 * values, then wrapping the arguments in request bodies for the app.api2 service. Each method
 * returns the service's Single unchanged, so threading and error handling are left to the caller.
 */
package rental.api

import app.fleet2.UsageType
import app.journal.entity.Trip
import app.json.DateUtils2
import java.util.Date
import io.reactivex.Single
import app.api2.RentalCarApi as RentalCarService

class RentalCarApiImpl(
	private val apiRentalCar: RentalCarService
) : RentalCarApi {
	override fun listCars(startDate: Date, endDate: Date): Single<List<Trip>> {
		// The 'Z' is quoted, so it is printed as a literal letter rather than as a zone offset.
		val startLocalDate = DateUtils2.formatDate(startDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
		val endLocalDate = DateUtils2.formatDate(endDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
		return apiRentalCar
			.getTrips(RentalCarService.GetTripsBody(startLocalDate, endLocalDate))
	}

	override fun submitTrip(id: Int, tripType: UsageType, distance: Double, intention: String): Single<Boolean> {
		// Sends the enum's integer value, not its name.
		return apiRentalCar
			.updateTrip(RentalCarService.UpdateTripBody(id, tripType.value, distance, intention))
	}

	override fun listReservations(id: Int, startDate: Date, endDate: Date): Single<List<Trip>> {
		val startLocalDate = DateUtils2.formatDate(startDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
		val endLocalDate = DateUtils2.formatDate(endDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
		return apiRentalCar
			.getTripsForDriver(
				RentalCarService.GetTripsForDriverBody(
					id,
					startLocalDate,
					endLocalDate
				)
			)
	}

	/**
	 * Cancelling maps to the service's deleteTrip, which receives only the trip id.
	 */
	override fun cancelTrip(id: Int): Single<Boolean> {
		return apiRentalCar
			.deleteTrip(RentalCarService.DeleteTripBody(id))
	}

	override fun registerTrip(
		tripType: UsageType,
		time: Date,
		distance: Double,
		intention: String,
		registrationNumber: String
	): Single<Boolean> {
		val timeText = DateUtils2.formatDate(time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
		return apiRentalCar
			.createTrip(
				RentalCarService.CreateTripBody(
					tripType.value,
					timeText,
					distance,
					intention,
					registrationNumber
				)
			)
	}
}
