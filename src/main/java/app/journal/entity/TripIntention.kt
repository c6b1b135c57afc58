/*
 * Pairs an intention text from JSON with a local, default-false isEnabled flag.
 */
package app.journal.entity

import com.google.gson.annotations.SerializedName

class TripIntention {
    @SerializedName("Intention")
    var intention: String? = null
        private set
    var isEnabled = false
}
