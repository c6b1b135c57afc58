/*
 * Gson-mapped result of a partner report: partner type, success flag, optional error response,
 * internal-report flag and optional Throwable.
 */
package app.partnerstates

import app.fleet2.LeasingCompany
import app.model.reporting.ErrorResponse
import com.google.gson.annotations.SerializedName

data class PartnerReportResult(
    @SerializedName("PartnerCompanyType") val partnerCompanyType: LeasingCompany,
    @SerializedName("IsSuccess") val isSuccess: Boolean,
    @SerializedName("FenviLioError") val fenviLioError: ErrorResponse?,
    @SerializedName("HasBeenReportedInternally") val hasBeenReportedInternally: Boolean,
    @SerializedName("Error") val error: Throwable?
)
