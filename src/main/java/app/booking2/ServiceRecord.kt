package app.booking2

import com.google.gson.annotations.SerializedName

/** The counts of a vehicle's services by state, as InspectionStatistics counts inspections. */
class ServiceRecord {
    @SerializedName("NotSet")
    var notSet: Int = 0

    @SerializedName("Overdue")
    var overdue: Int = 0

    @SerializedName("Upcoming")
    var upcoming: Int = 0

    @SerializedName("UpcomingBooking")
    var upcomingBooking: Int = 0
}
