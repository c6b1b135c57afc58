package app.model3

import com.google.gson.annotations.SerializedName

/** The support chat identity of the user (User.asmx/GetUserIntercomData). */
class ThemeSettings {
    @SerializedName("UserHash")
    var userHash: String? = null

    @SerializedName("UserId")
    var userId: String? = null

    @SerializedName("CompanyId")
    var companyId: String? = null
}
