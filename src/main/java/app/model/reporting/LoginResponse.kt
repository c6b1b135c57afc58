/*
 * Login reply filled by Gson with three publicly writable fields; loginResult starts as
 * UserRequestResult.fail, so it stays fail when LoginResult is absent.
 */
package app.model.reporting

import app.fleet2.UserRequestResult
import com.google.gson.annotations.SerializedName

class LoginResponse {
    @SerializedName("PartnerRegistrationNumber")
    var partnerRegistrationNumber: String? = null

    @SerializedName("LoginFailInfo")
    var loginFailInfo: String? = null

    @SerializedName("LoginResult")
    var loginResult: UserRequestResult? = UserRequestResult.fail
}
