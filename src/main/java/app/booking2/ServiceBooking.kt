package app.booking2

import java.util.Date
import ww.c_2

/**
 * Holds two reminder schemes, calendar and mileage, each with its own fields.
 */
class ServiceBooking : BookingPeriod() {
    @c_2("LastServiceDate")
    var lastServiceDate: Date? = null

    @c_2("DistanceSinceLastService")
    var distanceSinceLastService: Double? = null

    /**
     * Both enable flags are non-null and start as false; all other fields start as null.
     */
    @c_2("CalendarEnabled")
    var calendarEnabled: Boolean = false

    @c_2("CalendarServiceRemindDays")
    var calendarServiceRemindDays: Int? = null

    @c_2(value = "CalendarServiceDate", alternate = ["NextServiceDate"])
    var nextServiceDate: Date? = null

    @c_2("CalendarServiceIntervalMonths")
    var calendarServiceIntervalMonths: Int? = null

    @c_2("DaysToService")
    var daysToService: Int? = null

    @c_2("MileageEnabled")
    var mileageEnabled: Boolean = false

    @c_2("MileageServiceRemindKm")
    var mileageServiceRemindKm: Double? = null

    @c_2(value = "MileageServiceOdometer", alternate = ["NextServiceOdometer"])
    var nextServiceOdometer: Double? = null

    @c_2("MileageServiceIntervalKm")
    var mileageServiceIntervalKm: Double? = null

    @c_2("DistanceToService")
    var distanceToService: Double? = null
}
