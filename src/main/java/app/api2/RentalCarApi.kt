/*
 * Declares the Retrofit service for trip journal entries, where each call is a POST with a Gson
 * body that returns an RxJava Single. Trips are listed over a date range, and the list can be
 * narrowed to one driver. Create, update and delete return only a Boolean.
 */
package app.api2

import app.journal.entity.Trip
import retrofit2.http.Body
import retrofit2.http.POST
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

interface RentalCarApi {

    @POST("/ExternalServices/RentalCar.asmx/GetTrips")
    fun getTrips(@Body body: GetTripsBody): Single<List<Trip>>

    @POST("/ExternalServices/RentalCar.asmx/GetTripsForDriver")
    fun getTripsForDriver(@Body body: GetTripsForDriverBody): Single<List<Trip>>

    @POST("/ExternalServices/RentalCar.asmx/CreateTrip")
    fun createTrip(@Body body: CreateTripBody): Single<Boolean>

    @POST("/ExternalServices/RentalCar.asmx/UpdateTrip")
    fun updateTrip(@Body body: UpdateTripBody): Single<Boolean>

    @POST("/ExternalServices/RentalCar.asmx/DeleteTrip")
    fun deleteTrip(@Body body: DeleteTripBody): Single<Boolean>

    /**
     * The Kotlin names startTime and endTime differ from the JSON keys startLocalDate and
     * endLocalDate. Renaming the properties is harmless, but editing the annotations changes what
     * goes over the wire. Both values are plain Strings that the caller formats.
     */
    data class GetTripsBody(
        @SerializedName("startLocalDate") val startTime: String,
        @SerializedName("endLocalDate") val endTime: String,
    )

    data class GetTripsForDriverBody(
        @SerializedName("driverId") val driverId: Int,
        @SerializedName("startLocalDate") val startTime: String,
        @SerializedName("endLocalDate") val endTime: String,
    )

    data class CreateTripBody(
        @SerializedName("type") val tripType: Int,
        @SerializedName("time") val time: String,
        @SerializedName("distance") val distance: Double,
        @SerializedName("intention") val intention: String,
        @SerializedName("registrationNumber") val registrationNumber: String,
    )

    /**
     * Unlike CreateTripBody, this body has no time or registrationNumber, so this call cannot
     * change those fields.
     */
    data class UpdateTripBody(
        @SerializedName("tripId") val tripId: Int,
        @SerializedName("type") val tripType: Int,
        @SerializedName("distance") val distance: Double,
        @SerializedName("intention") val intention: String,
    )

    data class DeleteTripBody(
        @SerializedName("tripId") val tripId: Int,
    )
}
