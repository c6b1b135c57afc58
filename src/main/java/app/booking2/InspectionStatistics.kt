package app.booking2

import ww.c_2

/**
 * All counters are non-null and start at zero.
 */
class InspectionStatistics {
    @c_2("NoInspection")
    var noInspection: Int = 0

    @c_2("Overdue")
    var overdue: Int = 0

    @c_2("Upcoming")
    var upcoming: Int = 0

    @c_2("UpcomingBooking")
    var upcomingBooking: Int = 0

    @c_2("BookingPassed")
    var bookingPassed: Int = 0
}
