package app.booking2

import ww.c_2

/** The counts of open vehicle-control bookings of a vehicle, by kind. */
class BookingRecord {
    @c_2("Inspections")
    var inspections: Int = 0

    @c_2("PlannedServices")
    var plannedServices: Int = 0

    @c_2("UnplannedServices")
    var unplannedServices: Int = 0
}
