/*
 * Carries a failed partner login in Gson form, with each property read from and written to the
 * capitalized JSON key named on its @SerializedName.
 */
package partnerlogin

import app.fleet2.PartnerCompanyType
import app.model.reporting.LoginResponse
import com.google.gson.annotations.SerializedName

data class PartnerFailMessageDataContainer(
    @SerializedName("PartnerCompanyType")
    val partnerCompanyType: PartnerCompanyType,
    @SerializedName("PartnerLoginResult")
    val partnerLoginResult: LoginResponse,
    @SerializedName("InternalRegistrationNumber")
    val internalRegistrationNumber : String?

) {
}
