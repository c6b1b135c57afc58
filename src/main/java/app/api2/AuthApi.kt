/*
 * Declares Retrofit calls for an authorization-code sign-in flow: trading a code plus PKCE
 * verifier for tokens, fetching user claims, and loading an OIDC discovery document. Every method
 * takes an absolute URL through @Url rather than a fixed path, so the caller supplies each
 * endpoint address. Replies come back as RxJava Singles.
 */
package app.api2

import app.auth.model.OidcDiscoveryDocument
import app.auth.model.TokenResponse
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface AuthApi {
    /**
     * The authorization header is sent exactly as passed, so the caller must build the whole
     * value, scheme included.
     */
    @POST
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    fun requestToken(
        @Url url: String,
        @Header("authorization") authorization: String,
        @Field("code_verifier")
        codeVerifier: String,
        @Field("grant_type") grantType: String,
        @Field("code") code: String,
        @Field("redirect_uri") redirectUri: String,
    ): Single<TokenResponse>

    @GET
    @Headers("Content-Type: application/json")
    fun getUserInfo(@Url url: String, @Header("authorization") authorization: String): Single<JsonObject>

    @GET
    @Headers("Content-Type: application/json")
    fun getProfile(@Url oidcEndpoint: String): Single<OidcDiscoveryDocument>
}
