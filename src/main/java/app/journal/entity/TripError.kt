/*
 * Carries the DistanceType that Gson reads from a trip error.
 */
package app.journal.entity

import app.fleet2.DistanceType
import com.google.gson.annotations.SerializedName

class TripError {
    @SerializedName("Type")
    var type: DistanceType? = null
        private set
}
