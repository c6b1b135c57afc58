/*
 * Stores one recorded point of a trip: coordinates, heading, speed and local time, all read by
 * Gson and read-only outside.
 */
package app.journal.entity

import com.google.gson.annotations.SerializedName
import java.util.Date

class TripPosition {

    @SerializedName("Lat")
    var lat: Double? = null
        private set
    @SerializedName("Long")
    var long: Double? = null
        private set
    @SerializedName("Heading")
    var heading: Int? = null
        private set

    @SerializedName("Speed")
    var speed: Float? = null
        private set

    @SerializedName("LocalTime")
    var localTime: Date? = null
        private set

    /**
     * This is the only property with a public setter, so callers may assign a distance after
     * deserialization.
     */
    @SerializedName("Distance")
    var distance: Double? = null
}
