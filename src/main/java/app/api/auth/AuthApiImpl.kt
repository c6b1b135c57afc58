/*
 * Adapts the app.api2.AuthApi client to this package's AuthApi by forwarding each call and
 * returning the client's Single directly, so requests, results and errors all come from the
 * wrapped client.
 */
package app.api.auth

import app.auth.model.OidcDiscoveryDocument
import app.auth.model.TokenResponse
import com.google.gson.JsonObject
import io.reactivex.Single

class AuthApiImpl(private val apiAuthSso: app.api2.AuthApi) : AuthApi {

    override fun requestToken(
        url: String,
        basicHeader: String,
        code_verifier: String,
        grantType: String,
        code: String,
        redirectUri: String
    ): Single<TokenResponse> {
        // Arguments are forwarded in declaration order, so the wrapped method's parameter order
        // must match.
        return apiAuthSso.requestToken(url, basicHeader, code_verifier, grantType, code, redirectUri)
    }

    override fun fetchProfile(url: String, bearerToken: String): Single<JsonObject> {
        return apiAuthSso.getUserInfo(url, bearerToken)
    }

    override fun fetchConfig(url: String): Single<OidcDiscoveryDocument> {
        return apiAuthSso.getProfile(url)
    }


}
