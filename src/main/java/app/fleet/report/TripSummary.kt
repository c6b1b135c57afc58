/*
 * Gson model that extends Machine with return and approval details, a distance and three counts.
 * alarmCount overrides Machine's property and reads the AlarmCount key. The counts and the
 * distance start at zero and keep that value when their keys are missing.
 */
package app.fleet.report

import app.fleet2.Machine
import java.util.Date
import com.google.gson.annotations.SerializedName

class TripSummary : Machine() {

    @SerializedName("ReturnedDate")
    val returnedDate: Date? = null

    @SerializedName("ApprovedDate")
    val approvedDate: Date? = null

    @SerializedName("ApprovedByName")
    val approvedByName: String? = null

    @SerializedName("DistanceKm")
    val distanceKm: Double? = 0.0

    @SerializedName("AlarmCount")
    override val alarmCount: Int? = 0

    @SerializedName("CrashCount")
    val crashCount: Int? = 0

    @SerializedName("TamperingCount")
    val tamperingCount: Int? = 0
}
