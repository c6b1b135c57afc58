/*
 * Booking states mapped to and from their numeric JSON values, with -1 meaning unspecified and 0
 * meaning none.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class BookingStatus(val value: Int){

    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    none(0),

    @SerializedName("1")
    ok(1),

    @SerializedName("2")
    upcoming(2),

    @SerializedName("3")
    upcomingBooking(3),

    @SerializedName("4")
    bookingPassed(4),

    @SerializedName("5")
    overdue(5)
}
