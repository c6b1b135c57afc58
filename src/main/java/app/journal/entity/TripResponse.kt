/*
 * Wraps a trip request's reply. Only the error is readable, and message stays private.
 */
package app.journal.entity

import com.google.gson.annotations.SerializedName

class TripResponse {
    @SerializedName("Message")
    private var message: String? = null

    @SerializedName("Error")
    var error: TripError? = null
        private set
}
