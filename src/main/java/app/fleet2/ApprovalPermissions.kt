/*
 * Gson model of approval, attest and export permissions plus the last completed periods. Gson
 * fills it by reflection, so any key missing from the JSON keeps the default set here.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName
import java.util.Date

class ApprovalPermissions {
    /**
     * All Boolean flags default to false, so an omitted key reads as not allowed or not present;
     * Gson still sets these val fields by reflection.
     */
    @SerializedName("AllowApprove")
    val allowApprove: Boolean = false

    @SerializedName("AllowAttest")
    val allowAttest: Boolean = false

    @SerializedName("AllowExport")
    val allowExport: Boolean = false

    @SerializedName("AllowResetApprove")
    val allowResetApprove: Boolean = false

    @SerializedName("AllowResetAttest")
    val allowResetAttest: Boolean = false

    @SerializedName("NeverCommunicated")
    val neverCommunicated: Boolean = false

    @SerializedName("WaitingForData")
    val waitingForData: Boolean = false

    @SerializedName("HasNotLockedTrips")
    val hasNotLockedTrips: Boolean = false

    @SerializedName("HasWorkTripsWithoutIntention")
    val hasWorkTripsWithoutIntention: Boolean = false

    @SerializedName("HasRentalWorkTripsWithoutIntention")
    val hasRentalWorkTripsWithoutIntention: Boolean = false

    @SerializedName("HasAccessToAttest")
    val hasAccessToAttest: Boolean = false

    @SerializedName("HasAccessToExport")
    val hasAccessToExport: Boolean = false

    @SerializedName("HasAttestedExpenses")
    val hasAttestedExpenses: Boolean = false

    /**
     * Year and month come in separate nullable pairs, so a period is known only when both are
     * non-null.
     */
    @SerializedName("LastApprovedYear")
    var lastApprovedYear: Int? = null

    @SerializedName("LastApprovedMonth")
    var lastApprovedMonth: Int? = null

    @SerializedName("LastAttestedYear")
    val lastAttestedYear: Int? = null

    @SerializedName("LastAttestedMonth")
    val lastAttestedMonth: Int? = null

    @SerializedName("LastExportedYear")
    val lastExportedYear: Int? = null

    @SerializedName("LastExportedMonth")
    val lastExportedMonth: Int? = null

    /**
     * Defaults to unspecified (-1) rather than null, so callers can compare it without a null
     * check.
     */
    @SerializedName("CurrentState")
    val currentState: ApprovalState = ApprovalState.unspecified

    /**
     * Defaults to the moment the object was built, so a missing ApprovePeriodDate silently becomes
     * the current time.
     */
    @SerializedName("ApprovePeriodDate")
    var approvePeriodDate: Date = Date()
}
