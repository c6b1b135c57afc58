/*
 * Declares the Retrofit contract for user locations (geofences) on Location.asmx: list, fetch,
 * create, update, delete and search within an area, each a POST returning an RxJava Single. Create
 * and update send the same fields; update adds the locationId that getLocation and deleteLocation
 * also use as their key. Create and update answer with a GeofenceResponse, while delete answers
 * with a Boolean.
 */
package app.api2

import com.google.gson.annotations.SerializedName
import app.geofence.model.Geofence
import app.geofence.model.GeofenceResponse
import app.geofence.model.GeoPoint
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface LocationService {

    // ----------------------------------------------------------------
    // USER LOCATIONS (Geofences / points)
    // ----------------------------------------------------------------
    @POST("/ExternalServices/Location.asmx/GetUserLocations")
    fun getUserLocations(): Single<List<Geofence>>

    @POST("/ExternalServices/Location.asmx/GetLocation")
    fun getLocation(
        @Body body: GetLocationBody
    ): Single<Geofence>

    @POST("/ExternalServices/Location.asmx/UpdateLocationById")
    fun updateLocationById(
        @Body body: UpdateLocationBody
    ): Single<GeofenceResponse>

    @POST("/ExternalServices/Location.asmx/DeleteLocation")
    fun deleteLocation(
        @Body body: DeleteLocationBody
    ): Single<Boolean>

    /**
     * The area is given only as a list of GeoPoint vertices; nothing here checks their count or
     * order.
     */
    @POST("/ExternalServices/Location.asmx/GetUserLocationsWithinArea")
    fun getUserLocationsWithinArea(
        @Body body: GetUserLocationsWithinAreaBody
    ): Single<List<Geofence>>

    @POST("/ExternalServices/Location.asmx/CreateLocation")
    fun createLocation(
        @Body body: CreateLocationBody
    ): Single<GeofenceResponse>




    data class GetLocationBody(
        @SerializedName("locationId") val locationId: Int
    )

    /**
     * Same fields as CreateLocationBody plus locationId, which selects the location whose fields
     * are replaced.
     */
    data class UpdateLocationBody(
        @SerializedName("locationId") val locationId: Int,
        @SerializedName("name") val name: String,
        @SerializedName("intention") val intention: String,
        @SerializedName("type") val type: Int,
        @SerializedName("center") val center: GeoPoint,
        @SerializedName("points") val points: List<GeoPoint>
    )

    data class DeleteLocationBody(
        @SerializedName("locationId") val locationId: Int
    )

    data class GetUserLocationsWithinAreaBody(
        @SerializedName("points") val points: List<GeoPoint>
    )

    /**
     * Nothing ties center to points here. Gson sends both as given, and an empty points list goes
     * out as an empty JSON array.
     */
    data class CreateLocationBody(
        @SerializedName("name") val name: String,
        @SerializedName("intention") val intention: String,
        @SerializedName("type") val type: Int,           // location type code
        @SerializedName("center") val center: GeoPoint,
        @SerializedName("points") val points: List<GeoPoint>
    )


}
