/*
 * Carries one machine's trip summary for a year and month, splitting trips and kilometres into
 * work and private parts, plus optional messages. Counters default to zero and flags to false when
 * the JSON omits them, while year, month and texts stay null.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

class MonthlyReport {
    @SerializedName("MachineDescription")
    val machineDescription: String? = null

    /**
     * The only var here, so code can still set success after parsing.
     */
    @SerializedName("Success")
    var success: Boolean = false

    @SerializedName("Year")
    val year: Int? = null

    @SerializedName("Month")
    val month: Int? = null

    @SerializedName("TotalTrips")
    val totalTrips: Int = 0

    @SerializedName("WorkTrips")
    val workTrips: Int = 0

    @SerializedName("PrivateTrips")
    val privateTrips: Int = 0

    @SerializedName("TotalKm")
    val totalKm: Double = 0.0

    @SerializedName("WorkKm")
    val workKm: Double = 0.0

    @SerializedName("PrivateKm")
    val privateKm: Double = 0.0

    @SerializedName("IncomingKm")
    val incomingKm: Double = 0.0

    @SerializedName("ReportingToPartner")
    val reportingToPartner: String? = null

    @SerializedName("WarningMessage")
    val warningMessage: String? = null

    @SerializedName("InfoMessage")
    val infoMessage: String? = null

    @SerializedName("OdometerRequired")
    val odometerRequired: Boolean = false
}
