package app.booking2

import app.fleet2.ServiceType
import ww.c_2

/**
 * Adds workshop contact details, a summary and a service type to BookingBase.
 */
class WorkshopBooking : BookingBase() {
    @c_2("WorkshopName")
    var workshopName: String? = null

    @c_2("WorkshopAddress")
    var workshopAddress: String? = null

    @c_2("WorkshopPhone")
    var workshopPhone: String? = null

    @c_2("Summary")
    var summary: String? = null

    /**
     * Non-null, and starts as ServiceType.unspecified.
     */
    @c_2("ServiceType")
    var serviceType: ServiceType = ServiceType.unspecified
}
