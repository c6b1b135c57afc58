package app.api2

import app.journal.entity.Trip
import b30.a_2
import b30.o
import nz.i_2
import ww.c_2

interface RentalCarApi {

    @o("/ExternalServices/RentalCar.asmx/GetTrips")
    fun getTrips(@a_2 body: GetTripsBody): i_2<List<Trip>>

    @o("/ExternalServices/RentalCar.asmx/GetTripsForDriver")
    fun getTripsForDriver(@a_2 body: GetTripsForDriverBody): i_2<List<Trip>>

    @o("/ExternalServices/RentalCar.asmx/CreateTrip")
    fun createTrip(@a_2 body: CreateTripBody): i_2<Boolean>

    @o("/ExternalServices/RentalCar.asmx/UpdateTrip")
    fun updateTrip(@a_2 body: UpdateTripBody): i_2<Boolean>

    @o("/ExternalServices/RentalCar.asmx/DeleteTrip")
    fun deleteTrip(@a_2 body: DeleteTripBody): i_2<Boolean>

    /**
     * Property names and quoted keys differ here: startTime pairs with startLocalDate and endTime
     * with endLocalDate.
     */
    data class GetTripsBody(
        @c_2("startLocalDate") val startTime: String,
        @c_2("endLocalDate") val endTime: String,
    )

    /**
     * Same range keys as GetTripsBody, plus driverId to limit the trips to one driver.
     */
    data class GetTripsForDriverBody(
        @c_2("driverId") val driverId: Int,
        @c_2("startLocalDate") val startTime: String,
        @c_2("endLocalDate") val endTime: String,
    )

    data class CreateTripBody(
        @c_2("type") val tripType: Int,
        @c_2("time") val time: String,
        @c_2("distance") val distance: Double,
        @c_2("intention") val intention: String,
        @c_2("registrationNumber") val registrationNumber: String,
    )

    /**
     * Unlike CreateTripBody, this has no time or registrationNumber, so updateTrip cannot change
     * them.
     */
    data class UpdateTripBody(
        @c_2("tripId") val tripId: Int,
        @c_2("type") val tripType: Int,
        @c_2("distance") val distance: Double,
        @c_2("intention") val intention: String,
    )

    data class DeleteTripBody(
        @c_2("tripId") val tripId: Int,
    )
}
