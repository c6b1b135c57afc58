/*
 * Describes the input that the trips report screen receives. TripsReportNavigation turns this
 * object into JSON with Gson to store it in an Intent extra, then reads it back. The
 * SerializedName keys fix the JSON field names, so renaming a property does not change the stored
 * JSON.
 */
package tripsreport

import app.fleet2.ApprovalPermissions
import app.fleet2.Machine
import com.google.gson.annotations.SerializedName
import java.util.Date

data class TripsReportInputDataContainer(

    @SerializedName("Machine")
    val machine: Machine,

    @SerializedName("Date")
    val date: Date,

    @SerializedName("ApprovePeriodState")
    val approvePeriodState: ApprovalPermissions,

    @SerializedName("ShouldForceApproving")
    val shouldForceApproving: Boolean,

    @SerializedName("ShouldReportPartnerManually")
    val shouldReportPartnerManually: Boolean,

    @SerializedName("ShouldForceCalibrateOdometer")
    val shouldForceCalibrateOdometer: Boolean
)
