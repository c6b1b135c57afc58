/*
 * Runs an OpenID Connect authorization-code login with PKCE for a company's AuthConfig. startLogin
 * loads the discovery metadata, writes the endpoints back into the config and launches the browser
 * request. handleActivityResult later checks the returned state, exchanges the code for tokens,
 * validates the ID token and then loads the user profile. The verifier, state and nonce live in
 * fields set during the launch, so the result must be handled by the same instance after
 * startLogin, or the state check fails. Each network step disposes its previous subscription first
 * and reports back on the main thread through callbacks.
 */
package app.sso

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Base64
import androidx.fragment.app.Fragment
import app.api.auth.AuthApi
import app.auth.model.AuthConfig
import app.auth.model.TokenResponse as SsoAccessToken
import app.auth3.AuthRepository
import app.i18n.normalize
import app.json.TextUtils
import com.tortevio.unified.managers.authentication.SsoException
import com.tortevio.unified.managers.authentication.SsoLoginIntermediateActivity
import com.auth0.android.jwt.JWT
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.json.JSONException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationRequest.Prompt
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.CodeVerifierUtil
import net.openid.appauth.ResponseTypeValues
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Date
import java.util.UUID
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SsoAuthenticator : KoinComponent {
    private var loginDisposable: Disposable? = null
    private var authDisposable: Disposable? = null
    private var userInfoDisposable: Disposable? = null
    private val authRepository: AuthApi by inject()
    private val ssoRepository: AuthRepository by inject()
    /**
     * These three are set by performAuthorization for the pending login and read when its result
     * arrives; nothing here clears them, so a result is checked against the most recent request.
     */
    private var codeVerifier: String? = null
    private var authState: String? = null
    private var authNonce: String? = null
    private val grantType: String = "authorization_code"
    private val credentialsFormat: String = "%s:%s"
    private val authHeaderFormat: String = "Basic %s"
    private val codeParam: String = "code"
    private val stateParam: String = "state"
    private val nonceClaim: String = "nonce"
    private val digestAlgorithm: String = "SHA-256"
    /**
     * 32 random bytes encode to 43 unpadded base64url characters, the shortest verifier length
     * PKCE accepts.
     */
    private val verifierByteLength: Int = 32
    /**
     * buildUserInfo reads each serialized claim as an object and takes this member as the claim's
     * value.
     */
    private val claimValueKey: String = "value"

    private fun performAuthorization(context: Context, fragment: Fragment, config: AuthConfig, scope: String) {
        // The completion and cancel PendingIntents below target this same intermediate activity.
        SsoConstants.startSsoActivity(context, fragment, SsoLoginIntermediateActivity::class.java)
        val serviceConfig = AuthorizationServiceConfiguration(Uri.parse(config.authorizationUrl), Uri.parse(config.tokenUrl))
        val builder = AuthorizationRequest.Builder(
            serviceConfig,
            config.clientId.orEmpty(),
            ResponseTypeValues.CODE,
            Uri.parse(config.redirectUri)
        )

        // A fresh verifier is made for each login; only its SHA-256 challenge goes into the
        // request, and the verifier itself is sent later in exchangeAuthorizationCode.
        codeVerifier = generateCodeVerifier()
        val codeChallenge = computeCodeChallenge(codeVerifier.orEmpty())
        val nonce = UUID.randomUUID().toString()
        authNonce = nonce
        val authRequest = builder.setNonce(nonce)
            .setCodeVerifier(codeVerifier, codeChallenge, AuthorizationRequest.CODE_CHALLENGE_METHOD_S256)
            .setScope(scope)
            .setPrompt(Prompt.LOGIN)
            .build()
        // The builder generates a random state value; keeping it lets handleActivityResult reject
        // a redirect that carries a different one.
        authState = authRequest.state

        val service = AuthorizationService(context)
        val completeIntent = Intent(context, SsoLoginIntermediateActivity::class.java)
        val cancelIntent = Intent(context, SsoLoginIntermediateActivity::class.java)
        // Both intents name the same activity and use request code 0, so the system resolves them
        // to one PendingIntent; completion and cancellation reach the same activity.
        var flags = PendingIntent.FLAG_UPDATE_CURRENT
        // Android 12+ requires the mutability of a PendingIntent to be stated
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Mutability lets AppAuth fill the authorization response into the intent when it
            // fires.
            flags = flags or PendingIntent.FLAG_MUTABLE
        }

        service.performAuthorizationRequest(
            authRequest,
            PendingIntent.getActivity(context, 0, completeIntent, flags),
            PendingIntent.getActivity(context, 0, cancelIntent, flags)
        )
    }

    private fun encodeBase64Url(bytes: ByteArray): String {
        // URL_SAFE swaps + and / for - and _, NO_PADDING drops trailing = and NO_WRAP avoids a
        // newline, giving the unpadded base64url form PKCE uses.
        val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        return Base64.encodeToString(bytes, flags)
    }

    private fun computeCodeChallenge(verifier: String): String {
        // The verifier is already base64url, so every character is ASCII; hashing those bytes
        // matches the S256 method declared in the request.
        val ascii = verifier.toByteArray(Charsets.US_ASCII)
        val digest = MessageDigest.getInstance(digestAlgorithm)
        digest.update(ascii, 0, ascii.size)
        return encodeBase64Url(digest.digest())
    }

    private fun generateCodeVerifier(): String {
        val rng = SecureRandom()
        val bytes = ByteArray(verifierByteLength)
        rng.nextBytes(bytes)
        return encodeBase64Url(bytes)
    }

    // Collects the value of each ID token claim, then adds the user info fields on top
    private fun buildUserInfo(jwt: JWT, userInfo: JsonObject): JsonObject {
        try {
            val userDataJson = JsonObject()
            val claims = Gson().toJson(jwt.claims)
            TextUtils.parseJsonObject(claims)?.let {
                for (key in it.keySet()) userDataJson.add(key, it.get(key).asJsonObject.get(claimValueKey))
            }            
            // JsonObject.add replaces an existing member, so a user info field with the same name
            // as an ID token claim wins.
            for (key in userInfo.keySet()) userDataJson.add(key, userInfo.get(key))
            return userDataJson
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // On a JSON parse error the caller gets an empty object, not partial data.
        return JsonObject()
    }

    private fun exchangeAuthorizationCode(ssoCompany: AuthConfig, code: String, onSuccess: ((accessToken: SsoAccessToken) -> Unit)?, onFail: ((SsoException) -> Unit)?) {
        // Builds HTTP Basic client authentication, e.g. client "id" and secret "secret" give
        // "id:secret", sent as "Basic aWQ6c2VjcmV0".
        val credentials = String.format(credentialsFormat, ssoCompany.clientId.orEmpty(), ssoCompany.secretKey.orEmpty())
        val authHeader =  String.format(authHeaderFormat, Base64.encodeToString(credentials.toByteArray(Charsets.UTF_8), Base64.NO_WRAP))
        // Disposing a pending exchange means only the latest request can reach the callbacks.
        authDisposable?.dispose()
        // The stored verifier pairs with the challenge sent at launch; it is empty if no
        // authorization was started on this instance.
        authDisposable = authRepository.requestToken(ssoCompany.tokenUrl.orEmpty(), authHeader, codeVerifier.orEmpty(), grantType, code, ssoCompany.redirectUri)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ accessToken ->
                onSuccess?.invoke(accessToken)
            }, {
                val exception = SsoException.fromThrowable(it)
                onFail?.invoke(exception)
            })
    }

    private fun fetchUserInfo(ssoCompany: AuthConfig, accessToken: SsoAccessToken, onSuccess: ((userInfo: JsonObject) -> Unit)?, onFail: ((SsoException) -> Unit)?) {
        userInfoDisposable?.dispose()
        // The header joins token type and token with one space, e.g. "Bearer abc".
        userInfoDisposable = authRepository.fetchProfile(ssoCompany.userInfoUrl.orEmpty(), "${accessToken.tokenType} ${accessToken.accessToken}")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ userInfo ->
                onSuccess?.invoke(userInfo)
            }, {
                val exception = SsoException.fromThrowable(it)
                onFail?.invoke(exception)
            })
    }

    fun getTokenIssuedAt(ssoAccessToken: SsoAccessToken): Date? {
        // Returns the ID token's iat claim, or null when the token has none.
        return JWT(ssoAccessToken.idToken.orEmpty()).issuedAt
    }

    fun startLogin(presenter: Activity, fromFragment: Fragment, ssoCompany: AuthConfig, scope: String, onFail: ((SsoException) -> Unit)) {
        loginDisposable?.dispose()
        loginDisposable = authRepository.fetchConfig(ssoCompany.metadataAddress.orEmpty())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Mutating the passed config means later calls given the same object, such as the
                // code exchange and profile fetch, use the discovered endpoints.
                ssoCompany.authorizationUrl = it.authorizationEndpoint
                ssoCompany.tokenUrl = it.tokenEndpoint
                ssoCompany.userInfoUrl = it.userinfoEndpoint
                ssoRepository.setUserInfo(ssoCompany)
                performAuthorization(presenter, fromFragment, ssoCompany, scope)
            }, {
                // Only discovery failures arrive here; failures after launch come through
                // handleActivityResult.
                onFail.invoke(SsoException.fromThrowable(it))
            })
    }

    fun handleActivityResult(ssoCompany: AuthConfig, requestCode: Int, resultCode: Int, data: Intent?, onSuccess: ((ssoAccessToken: SsoAccessToken, ssoUserInfo: JsonObject) -> Unit)?, onFail: ((SsoException) -> Unit)?, onCancel: (() -> Unit)?) {
        // Other request codes, and result codes outside these three, produce no callback at all.
        if (requestCode == SsoConstants.requestCode) {
            when (resultCode) {
                SsoConstants.resultCancelled -> {
                    onCancel?.invoke()
                }
                SsoConstants.resultError -> {
                    val exception = SsoException.withMessage("logging_sso_login_error_unknown".normalize())
                    onFail?.invoke(exception)
                }
                SsoConstants.resultSuccess -> {
                    val loginData = SsoConstants.getLoginData(data)
                    val loginUri = Uri.parse(loginData)
                    // A missing code becomes an empty string when passed to the exchange.
                    val code = loginUri.getQueryParameter(codeParam)
                    val returnedState = loginUri.getQueryParameter(stateParam)
                    val expectedState = authState
                    val expectedNonce = authNonce
                    // The state is checked before any network call; a null expected state means no
                    // login was launched by this instance.
                    if (expectedState == null || returnedState != expectedState) {
                        val exception = SsoException.withMessage("logging_sso_login_error_unknown".normalize())
                        onFail?.invoke(exception)
                        return
                    }
                    exchangeAuthorizationCode(ssoCompany, code.orEmpty(), { ssoAccessToken ->
                        val idToken = JWT(ssoAccessToken.idToken.orEmpty())
                        val timestamp = System.currentTimeMillis()
                        val issuer = idToken.issuer.orEmpty()
                        // Only the first audience entry is compared with the client id.
                        val audience = idToken.audience.orEmpty().firstOrNull().orEmpty()
                        // Without an exp claim the expiry equals the current time, so the check
                        // below rejects the token.
                        val expirationTimestamp = idToken.expiresAt?.time ?: timestamp
                        val tokenNonce = idToken.getClaim(nonceClaim).asString()
                        // The ID token must come from the company's issuer, be meant for this client, carry the nonce of this request and not be expired
                        if (issuer != ssoCompany.issuer || audience != ssoCompany.clientId || timestamp >= expirationTimestamp || expectedNonce == null || tokenNonce != expectedNonce) {
                            val exception = SsoException.withMessage("logging_sso_login_error_invalid_id_token".normalize())
                            onFail?.invoke(exception)
                            // Returns from this callback only, so the profile is never fetched for
                            // a rejected token.
                            return@exchangeAuthorizationCode
                        }
                        // The profile is fetched only after the ID token passes, and its fields
                        // are merged over the token's claims.
                        fetchUserInfo(ssoCompany, ssoAccessToken, { ssoUserInfo ->
                            onSuccess?.invoke(ssoAccessToken,  buildUserInfo(idToken, ssoUserInfo))
                        }, onFail)
                    }, onFail)
                }
            }
        }
    }
}
