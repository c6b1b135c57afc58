/*
 * Carries the authentication type that Gson reads from "AuthenticationType".
 */
package app.model4

import app.fleet2.IdentityProvider
import com.google.gson.annotations.SerializedName

class AuthenticationData {
    @SerializedName("AuthenticationType")
    val authenticationType: IdentityProvider? = null
}
