/*
 * Gson target for a token endpoint reply that uses the standard OAuth 2.0 keys; fields the reply
 * leaves out stay null, and expiresIn and refreshToken are private.
 */
package app.auth.model

import com.google.gson.annotations.SerializedName

class TokenResponse {
    @SerializedName("access_token")
    val accessToken: String? = null

    @SerializedName("expires_in")
    private val expiresIn: Int? = null

    @SerializedName("id_token")
    val idToken: String? = null

    @SerializedName("refresh_token")
    private val refreshToken: String? = null

    @SerializedName("token_type")
    val tokenType: String? = null
}
