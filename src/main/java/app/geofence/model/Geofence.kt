/*
 * Gson model of a named location with a type, a center and a list of points, plus updated copies
 * of both. Outside code cannot assign locationId or intention, but Gson fills them by reflection;
 * locationId stays -1 when the JSON has no LocationId key.
 */
package app.geofence.model

import app.fleet2.GeofenceLocationType
import com.google.gson.annotations.SerializedName

class Geofence {

    @SerializedName("LocationId")
    var locationId = -1
        private set

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("Intention")
    var intention: String? = null
        private set

    @SerializedName("Type")
    var type: GeofenceLocationType? = null

    @SerializedName("Center")
    var center: GeoPoint? = null

    @SerializedName("IsCompanyLocation")
    var companyLocation: Boolean? = null

    @SerializedName("UpdatedCenter")
    var updatedCenter: GeoPoint? = null

    @SerializedName("Points")
    var points: List<GeoPoint> = listOf()

    @SerializedName("UpdatedPoints")
    var updatedPoints: List<GeoPoint> = listOf()
}
