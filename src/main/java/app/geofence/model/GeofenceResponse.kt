/*
 * Gson model of a server reply: a success flag, colliding Geofence objects and a created location
 * id, which stays -1 when absent; all are read-only outside the class.
 */
package app.geofence.model

import com.google.gson.annotations.SerializedName

class GeofenceResponse {

    @SerializedName("Success")
    var success: Boolean? = null
        private set

    @SerializedName("CollidingGeofences")
    var collidingGeofences: List<Geofence> = listOf()
        private set

    @SerializedName("CreatedLocationId")
    var createdLocationId = -1
        private set
}
