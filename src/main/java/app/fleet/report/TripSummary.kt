package app.fleet.report

import app.fleet2.Machine
import java.util.Date
import ww.c_2

class TripSummary : Machine() {

    @c_2("ReturnedDate")
    val returnedDate: Date? = null

    @c_2("ApprovedDate")
    val approvedDate: Date? = null

    @c_2("ApprovedByName")
    val approvedByName: String? = null

    /**
     * The counts and distance default to zero but stay nullable, so null can still appear and must
     * be handled.
     */
    @c_2("DistanceKm")
    val distanceKm: Double? = 0.0

    @c_2("AlarmCount")
    override val alarmCount: Int? = 0

    @c_2("CrashCount")
    val crashCount: Int? = 0

    @c_2("TamperingCount")
    val tamperingCount: Int? = 0
}
