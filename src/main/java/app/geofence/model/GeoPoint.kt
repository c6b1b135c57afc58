/*
 * Gson model of a point with latitude, longitude and accuracy; any key missing from the JSON
 * leaves its field null.
 */
package app.geofence.model

import com.google.gson.annotations.SerializedName

class GeoPoint {

    companion object {
    }

    @SerializedName("Latitude")
    var latitude: Double? = null

    @SerializedName("Longitude")
    var longitude: Double? = null

    @SerializedName("Accuracy")
    var accuracy: Double? = null
}
