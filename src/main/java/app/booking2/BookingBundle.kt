package app.booking2

import ww.c_2

/**
 * Each part starts as a fresh empty instance, so none is null after construction.
 */
class BookingBundle {
    @c_2("Booking")
    var booking: BookingRecord = BookingRecord()

    @c_2("Service")
    var service: ServiceRecord = ServiceRecord()

    @c_2("Inspection")
    var inspection: InspectionStatistics = InspectionStatistics()
}
