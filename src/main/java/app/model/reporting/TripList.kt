/*
 * Gson wrapper for the Trips array; trips is null when the key is absent.
 */
package app.model.reporting

import com.google.gson.annotations.SerializedName

class TripList() {

    @SerializedName("Trips")
    var trips: List<Trip>? = null
        private set
}
