/*
 * Gson-mapped partner reporting state: partner type, optional login response, optional settings
 * state, optional Throwable and a manual-reporting flag, whose serialized name alone starts
 * lowercase.
 */
package app.partnerstates

import app.fleet2.LeasingCompany
import app.model.reporting.LoginResponse
import app.model.reporting.ReportSettingsState
import com.google.gson.annotations.SerializedName

data class PartnerReportStateResult(
    @SerializedName("PartnerCompanyType") val partnerCompanyType: LeasingCompany,
    @SerializedName("PartnerLoginResult") val partnerLoginResult: LoginResponse?,
    @SerializedName("FenviLioState") val fenviLioState: ReportSettingsState?,
    @SerializedName("Error") val error: Throwable?,
    @SerializedName("isPartnerReportingManually") val isPartnerReportingManually: Boolean
)
