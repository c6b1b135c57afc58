/*
 * Report permission codes, each carried by Gson as the numeric string of its Int value. Values -1
 * to 12 run without gaps, while doneAndWaiting stands alone at 100. Unlisted strings such as "13"
 * match no entry.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class ReportPermission(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    allowed(0),

    @SerializedName("1")
    notAllowed(1),

    @SerializedName("2")
    previousPeriodNotReported(2),

    @SerializedName("3")
    needContactPartner(3),

    @SerializedName("4")
    periodLocked(4),

    @SerializedName("5")
    alreadyReported(5),

    @SerializedName("6")
    noDataForReport(6),

    @SerializedName("7")
    partnerConnectionFailed(7),

    @SerializedName("8")
    periodClosed(8),

    @SerializedName("9")
    partnerAuthenticationFailed(9),

    @SerializedName("10")
    invalidAuthToken(10),

    @SerializedName("11")
    autoReport(11),

    @SerializedName("12")
    skipReport(12),

    @SerializedName("100")
    doneAndWaiting(100);

    /**
     * The empty companion lets extension functions defined elsewhere be called as
     * ReportPermission.someExtension().
     */
    companion object {}
}
