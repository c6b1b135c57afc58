/*
 * Declares the reactive sign-in calls: exchanging an authorization code for tokens, loading the
 * user's profile and loading the OIDC discovery document.
 */
package app.api.auth

import app.auth.model.OidcDiscoveryDocument
import app.auth.model.TokenResponse
import com.google.gson.JsonObject
import io.reactivex.Single

interface AuthApi {
    fun requestToken(url: String, basicHeader: String, code_verifier: String, grantType: String, code: String, redirectUri: String): Single<TokenResponse>
    fun fetchProfile(url: String, bearerToken: String): Single<JsonObject>
    fun fetchConfig(url: String): Single<OidcDiscoveryDocument>
}
