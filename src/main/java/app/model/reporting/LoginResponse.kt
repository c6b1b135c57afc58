package app.model.reporting

import app.fleet2.UserRequestResult
import ww.c_2

class LoginResponse {
    @c_2("PartnerRegistrationNumber")
    var partnerRegistrationNumber: String? = null

    @c_2("LoginFailInfo")
    var loginFailInfo: String? = null

    /**
     * Starts as fail until another result is assigned; the setter also accepts null.
     */
    @c_2("LoginResult")
    var loginResult: UserRequestResult? = UserRequestResult.fail
}
