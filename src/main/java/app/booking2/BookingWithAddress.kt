/*
 * Adds a free-text address to the common booking fields.
 */
package app.booking2

import com.google.gson.annotations.SerializedName

class BookingWithAddress : BookingBase() {
    @SerializedName("Address")
    var address: String? = null
}
