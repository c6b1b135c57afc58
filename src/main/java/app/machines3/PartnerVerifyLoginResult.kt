/*
 * Gson-mapped result of a partner login check. It holds the partner's leasing company, its
 * LoginResponse when present and a Throwable error, and both of the latter are nullable.
 */
package app.machines3

import app.fleet2.LeasingCompany
import app.model.reporting.LoginResponse
import com.google.gson.annotations.SerializedName

data class PartnerVerifyLoginResult(
    @SerializedName("PartnerCompanyType")
    val partnerCompanyType: LeasingCompany,
    @SerializedName("PartnerLoginResult")
    val partnerLoginResult: LoginResponse?,
    @SerializedName("Error")
    val error: Throwable?
)
