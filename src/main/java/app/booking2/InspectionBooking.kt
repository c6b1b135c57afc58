package app.booking2

import java.util.Date
import ww.c_2

/**
 * Adds inspection dates, a reminder day count, a note and the responsible employee; every field is
 * nullable and starts as null.
 */
class InspectionBooking : BookingPeriod() {
    @c_2("LastInspectionDate")
    var lastInspectionDate: Date? = null

    @c_2("InspectionRemindDays")
    var inspectionRemindDays: Int? = null

    @c_2(value = "InspectionDate", alternate = ["NextInspectionDate"])
    var nextInspectionDate: Date? = null

    @c_2("DaysToInspection")
    var daysToInspection: Int? = null

    @c_2("Note")
    var note: String? = null

    @c_2("ResponsibleEmployee")
    var responsibleEmployee: String? = null
}
