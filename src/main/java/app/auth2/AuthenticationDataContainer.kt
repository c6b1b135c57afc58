/*
 * Holds a login state, login name, authentication token and server for Gson, each bound to a
 * PascalCase JSON key; only loginStateType can be reassigned.
 */
package app.auth2

import com.google.gson.annotations.SerializedName
import login2.LoginViewState

data class AuthenticationDataContainer(
    @SerializedName("LoginStateType")
    var loginStateType: LoginViewState?,
    @SerializedName("Login")
    val login: String? = null,
    @SerializedName("AuthenticationToken")
    val authenticationToken: String? = null,
    @SerializedName("Server")
    val server: String? = null
)
