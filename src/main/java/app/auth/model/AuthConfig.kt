/*
 * Holds authentication settings that Gson reads from JSON with capitalized keys such as ClientId
 * and TokenUrl; keys missing from the JSON keep the defaults written here, null or an empty
 * string.
 */
package app.auth.model

import com.google.gson.annotations.SerializedName

class AuthConfig {
    @SerializedName("ClientId")
    val clientId: String? = null

    @SerializedName("MetadataAddress")
    val metadataAddress: String? = null

    @SerializedName("SecretKey")
    val secretKey: String? = null

    @SerializedName("Scheme")
    private val scheme: String = ""

    @SerializedName("CompanyName")
    val companyName: String = ""

    @SerializedName("Issuer")
    val issuer: String = ""

    /**
     * The three endpoint URLs are the only var fields, so they can still be set after parsing.
     */
    @SerializedName("AuthorizationUrl")
    var authorizationUrl: String? = null

    @SerializedName("TokenUrl")
    var tokenUrl: String? = null

    @SerializedName("UserInfoUrl")
    var userInfoUrl: String? = null

    @SerializedName("RedirectUri")
    val redirectUri: String = ""

    @SerializedName("LogoutRedirectUri")
    val logoutRedirectUri: String = ""

    @SerializedName("SsoId")
    val ssoId: String = ""
}
