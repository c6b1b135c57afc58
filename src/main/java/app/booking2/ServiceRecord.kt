package app.booking2

import ww.c_2

/** The counts of a vehicle's services by state, as InspectionStatistics counts inspections. */
class ServiceRecord {
    @c_2("NotSet")
    var notSet: Int = 0

    @c_2("Overdue")
    var overdue: Int = 0

    @c_2("Upcoming")
    var upcoming: Int = 0

    @c_2("UpcomingBooking")
    var upcomingBooking: Int = 0
}
