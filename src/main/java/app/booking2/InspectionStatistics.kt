/*
 * Five inspection counters, such as overdue and upcoming, read from JSON; each stays 0 when its
 * key is absent.
 */
package app.booking2

import com.google.gson.annotations.SerializedName

class InspectionStatistics {
    @SerializedName("NoInspection")
    var noInspection: Int = 0

    @SerializedName("Overdue")
    var overdue: Int = 0

    @SerializedName("Upcoming")
    var upcoming: Int = 0

    @SerializedName("UpcomingBooking")
    var upcomingBooking: Int = 0

    @SerializedName("BookingPassed")
    var bookingPassed: Int = 0
}
