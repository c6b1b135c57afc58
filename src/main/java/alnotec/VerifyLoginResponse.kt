package alnotec

import com.google.gson.annotations.SerializedName

/** Reply of Alnotec.asmx/VerifyLogin: whether the partner accepted the credentials, and why not. */
data class VerifyLoginResponse(
    @SerializedName("Success")
    val success: Boolean? = null,
    @SerializedName("LoginFailInfo")
    val loginFailInfo: String? = null,
    @SerializedName("Details")
    val details: Details? = null,
) {
    /** The vehicle the partner has on record for the driver. */
    data class Details(
        @SerializedName("PartnerRegistrationNumber")
        val partnerRegistrationNumber: String? = null,
    )
}
