/*
 * Inspection booking over a period, with last and next inspection dates, reminder days, days
 * remaining, a note and the responsible employee.
 */
package app.booking2

import java.util.Date
import com.google.gson.annotations.SerializedName

class InspectionBooking : BookingPeriod() {
    @SerializedName("LastInspectionDate")
    var lastInspectionDate: Date? = null

    @SerializedName("InspectionRemindDays")
    var inspectionRemindDays: Int? = null

    /**
     * Written as InspectionDate; NextInspectionDate is also accepted when reading.
     */
    @SerializedName(value = "InspectionDate", alternate = ["NextInspectionDate"])
    var nextInspectionDate: Date? = null

    @SerializedName("DaysToInspection")
    var daysToInspection: Int? = null

    @SerializedName("Note")
    var note: String? = null

    @SerializedName("ResponsibleEmployee")
    var responsibleEmployee: String? = null
}
