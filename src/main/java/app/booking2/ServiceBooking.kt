/*
 * Service booking that tracks two separate schedules, one by calendar and one by mileage; each has
 * its own enabled flag, reminder threshold, interval and next due point, plus the days or distance
 * remaining.
 */
package app.booking2

import java.util.Date
import com.google.gson.annotations.SerializedName

class ServiceBooking : BookingPeriod() {
    @SerializedName("LastServiceDate")
    var lastServiceDate: Date? = null

    @SerializedName("DistanceSinceLastService")
    var distanceSinceLastService: Double? = null

    /**
     * This flag and mileageEnabled both default to false when their keys are absent.
     */
    @SerializedName("CalendarEnabled")
    var calendarEnabled: Boolean = false

    @SerializedName("CalendarServiceRemindDays")
    var calendarServiceRemindDays: Int? = null

    /**
     * Written as CalendarServiceDate; NextServiceDate is also accepted when reading.
     */
    @SerializedName(value = "CalendarServiceDate", alternate = ["NextServiceDate"])
    var nextServiceDate: Date? = null

    @SerializedName("CalendarServiceIntervalMonths")
    var calendarServiceIntervalMonths: Int? = null

    @SerializedName("DaysToService")
    var daysToService: Int? = null

    @SerializedName("MileageEnabled")
    var mileageEnabled: Boolean = false

    @SerializedName("MileageServiceRemindKm")
    var mileageServiceRemindKm: Double? = null

    /**
     * Written as MileageServiceOdometer; NextServiceOdometer is also accepted when reading.
     */
    @SerializedName(value = "MileageServiceOdometer", alternate = ["NextServiceOdometer"])
    var nextServiceOdometer: Double? = null

    @SerializedName("MileageServiceIntervalKm")
    var mileageServiceIntervalKm: Double? = null

    @SerializedName("DistanceToService")
    var distanceToService: Double? = null
}
