/*
 * Runs an Okta OpenID Connect login on Android and turns its outcome into SsoListener callbacks.
 * Each entry point first stores the activity and listener, then builds a WebAuthClient from the
 * company auth config in AuthRepository and registers a result callback on it. From there control
 * moves through asynchronous callbacks: a browser sign-in or an existing session leads to token
 * introspection, an inactive token is refreshed and introspected again, an active one triggers a
 * profile request, and both results are merged into one JsonObject for onUserDataReceived. The
 * session client, introspection result and profile live in fields shared by these callbacks, so
 * configuration must run before sign-in or introspection.
 */
package app.sso

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.fragment.app.Fragment
import app.auth3.AuthRepository
import com.tortevio.unified.ApplicationObserver
import com.tortevio.unified.managers.authentication.SsoException
import com.google.gson.JsonObject
import com.okta.oidc.AuthorizationStatus
import com.okta.oidc.OIDCConfig
import com.okta.oidc.Okta
import com.okta.oidc.RequestCallback
import com.okta.oidc.ResultCallback
import com.okta.oidc.Tokens
import com.okta.oidc.clients.sessions.SessionClient
import com.okta.oidc.clients.web.WebAuthClient
import com.okta.oidc.net.response.IntrospectInfo
import com.okta.oidc.net.response.UserInfo
import com.okta.oidc.storage.SharedPreferenceStorage
import com.okta.oidc.util.AuthorizationException
import i18n.normalize
import app.fleet2.IdentityProvider
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.util.NetworkUtils

/**
 *  Okta implementation of [SsoFlow]
 */
class OktaSsoLogin(private val context: Context) : SsoFlow, KoinComponent {

    /**
     * Injected through Koin on first access; it supplies the company auth config, receives the ID
     * token via setDeviceCode and is read again for the ssoId on success.
     */
    private val authService: AuthRepository by inject()

    /**
     * Null until createWebAuthClient succeeds; signIn does nothing while it is null.
     */
    private var webAuthClient: WebAuthClient? = null
    /**
     * Taken from the web client; introspection, refresh and profile requests all return early or
     * do nothing while it is null.
     */
    private var sessionClient: SessionClient? = null
    /**
     * Kept between the introspection and profile callbacks; notifySuccess needs both this and
     * userInfo to be set.
     */
    private var introspectInfo: IntrospectInfo? = null
    private var userInfo: UserInfo? = null
    /**
     * Replaced on each start call; every outcome, error or success, is reported through it.
     */
    private var callback: SsoListener? = null
    /**
     * May be null; registerCallbacks and signIn then fall back to the activity ApplicationObserver
     * reports as current.
     */
    private var activity: Activity? = null

    private fun getSsoService(): AuthRepository {
        return authService
    }

    // region private

    /**
     *  Initializes and prepares the [WebAuthClient] to use
     * The configuration is taken from the [AuthRepository] and the [WebAuthClient] will be generated and stored
     *  @return nothing
     */
    private fun configureOidc() {
        // The auth config comes from AuthRepository.userInfo; without it no client is built, no
        // session client is set here, and the listener gets onTokenError.
        getSsoService().userInfo?.let { authConfig ->

            val configBuilder = OIDCConfig.Builder()
            // A missing clientId becomes an empty string; offline_access is requested alongside
            // openid and profile, and the issuer is used as the discovery URI.
            val config =
                configBuilder.clientId(authConfig.clientId.orEmpty()).redirectUri(authConfig.redirectUri)
                    .endSessionRedirectUri(authConfig.logoutRedirectUri)
                    .scopes("openid", "profile", "offline_access").discoveryUri(authConfig.issuer).create()
            createWebAuthClient(config)
        } ?: run {
            val message =
                SsoException.withMessage(
                    normalize("logging_sso_login_error_missing_company_setup")
                )
            callback?.onTokenError(provider, message)
        }
    }

    /**
     *  Creates a new [WebAuthClient] from the given [OIDCConfig]
     *  @param config The [OIDCConfig] to instantiate the [WebAuthClient]
     *  @return nothing
     */
    private fun createWebAuthClient(config: OIDCConfig) {
        try {
            // Tokens are kept in SharedPreferenceStorage; a hardware-backed key store is required
            // except when isEmulator reports an emulator.
            webAuthClient =
                Okta.WebAuthBuilder().withConfig(config).withContext(context).withStorage(
                    SharedPreferenceStorage(context)
                ).setRequireHardwareBackedKeyStore(!isEmulator()).create()
        } catch (e: Exception) {
            // After a build failure webAuthClient is not assigned by this call, so the null check
            // below can report a second error.
            val message = SsoException.fromThrowable(e)
            callback?.onTokenError(provider, message)
        }

        // The session client and the result callback are both taken from the client only once it
        // exists.
        webAuthClient?.let {
            sessionClient = it.sessionClient
            registerCallbacks(it)
        } ?: run {
            val message =
                SsoException.withMessage(
                    normalize("logging_sso_login_error_missing_web_client")
                )
            callback?.onTokenError(provider, message)
        }
    }

    /**
     *  Converts a [String] and [AuthorizationException] to a new [Exception]. In case both are
     *  null, a generic exception is produced
     *  @param error The [String]
     *  @param exception The [AuthorizationException]
     *  @return The generated [Exception]
     */
    private fun toException(error: String?, exception: AuthorizationException?) : Exception {
        // Precedence is exception, then error text, then a localized generic message; for example
        // error "timeout" with a null exception gives Exception("timeout").
        return exception ?: run {
            error?.let { Exception(it) } ?: run {
                Exception(normalize("logging_sso_login_error_unknown"))
            }
        }
    }

    /**
     *  Checks whether the current access token is still active. Loads the user profile if it is,
     *  otherwise refreshes the tokens
     */
    private fun introspectToken() {
        try {
            // Returns silently without a session client; when configureOidc failed it has already
            // reported the missing config or client.
            val sessClient: SessionClient = sessionClient ?: return
            // The current access token from the session's stored tokens is checked with the
            // access_token hint.
            sessClient.introspectToken(
                sessClient.tokens?.accessToken,
                "access_token",
                object : RequestCallback<IntrospectInfo, AuthorizationException> {
                    override fun onSuccess(result: IntrospectInfo) {
                        // Active token: keep the introspection for notifySuccess and fetch the
                        // profile. Inactive: refresh, whose success calls introspectToken again,
                        // so the cycle ends only on an active token or an error.
                        if (result.isActive) {
                            introspectInfo = result
                            getUserProfile()
                        } else {
                            refreshTokens()
                        }
                    }

                    override fun onError(error: String?, exception: AuthorizationException?) {
                        val ssoError = SsoException.fromThrowable(toException(error, exception))
                        callback?.onLoginDataError(provider, ssoError)
                    }
                }
            )
        } catch (e: AuthorizationException) {
            // Exceptions thrown synchronously by the call are reported the same way as those
            // delivered to onError.
            val message = SsoException.fromThrowable(e)
            callback?.onLoginDataError(provider, message)
        }
    }

    /**
     *  Heuristic check whether the app is running on an emulator
     */
    private fun isEmulator(): Boolean {
        var result = false
        // Each branch only sets true, so the first match decides; for example PRODUCT
        // "sdk_gphone_x86" matches the contains("sdk") test.
        if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
            result = true
        } else if (Build.FINGERPRINT.startsWith("generic")) {
            result = true
        } else if (Build.FINGERPRINT.startsWith("unknown")) {
            result = true
        } else if (Build.HARDWARE.contains("goldfish")) {
            result = true
        } else if (Build.HARDWARE.contains("ranchu")) {
            result = true
        } else if (Build.MODEL.contains("google_sdk")) {
            result = true
        } else if (Build.MODEL.contains("Emulator")) {
            result = true
        } else if (Build.MODEL.contains("Android SDK built for x86")) {
            result = true
        } else if (Build.MANUFACTURER.contains("Genymotion")) {
            result = true
        } else if (Build.PRODUCT.contains("sdk_google")) {
            result = true
        } else if (Build.PRODUCT.contains("google_sdk")) {
            result = true
        } else if (Build.PRODUCT.contains("sdk")) {
            result = true
        } else if (Build.PRODUCT.contains("sdk_x86")) {
            result = true
        } else if (Build.PRODUCT.contains("vbox86p")) {
            result = true
        } else if (Build.PRODUCT.contains("emulator")) {
            result = true
        } else if (Build.PRODUCT.contains("simulator")) {
            result = true
        }
        return result
    }

    /**
     *  Loads the user profile of the authenticated session
     */
    private fun getUserProfile() {
        // Without a session client nothing is reported; an unauthenticated client yields
        // onLoginDataError instead of a profile request.
        val uiClient = sessionClient ?: return
        if (uiClient.isAuthenticated) {
            uiClient.getUserProfile(object :
                RequestCallback<UserInfo, AuthorizationException> {
                override fun onError(error: String?, exception: AuthorizationException?) {
                    val ssoError = SsoException.fromThrowable(toException(error, exception))
                    callback?.onLoginDataError(provider, ssoError)
                }

                override fun onSuccess(result: UserInfo) {
                    // The profile is stored before notifySuccess, which reads it back from the
                    // field together with introspectInfo.
                    userInfo = result
                    notifySuccess()
                }
            })
        } else {
            val ssoError = SsoException.withMessage(
                normalize("logging_sso_login_error_missing_session_client")
            )
            callback?.onLoginDataError(provider, ssoError)
        }
    }

    /**
     *  Converts the information obtained during the SSO login to a [JsonObject]
     *  @return The generated [JsonObject]
     */
    private fun buildUserData(introspectInfo: IntrospectInfo, userInfo: UserInfo): JsonObject {
        // The introspection claims go in first, then every top-level key of the raw profile; a
        // profile key with the same name, such as sub, replaces the introspected value.
        val userData: JsonObject = JsonObject()
        try {
            userData.addProperty("username", introspectInfo.username)
            userData.addProperty("aud", introspectInfo.aud)
            userData.addProperty("exp", introspectInfo.exp)
            userData.addProperty("iat", introspectInfo.iat)
            userData.addProperty("iss", introspectInfo.iss)
            userData.addProperty("jti", introspectInfo.jti)
            userData.addProperty("nbf", introspectInfo.nbf)
            userData.addProperty("sub", introspectInfo.sub)
            userData.addProperty("uid", introspectInfo.uid)
            userData.addProperty("token_type", introspectInfo.tokenType)
            val infoObject: JSONObject = userInfo.raw
            // names() gives null for an object with no keys, so an empty profile adds nothing.
            var names: JSONArray? = userInfo.raw.names()
            if (names == null) {
                names = JSONArray()
            }
            val length = names.length()
            for (i in 0 until length) {
                val key = names.getString(i)
                // Every value is stored as its string form: a number 5 becomes "5" and a nested
                // object becomes its JSON text.
                val value = infoObject[key].toString()
                userData.addProperty(key, value)
            }
        } catch (e: JSONException) {
            // On a JSONException the partly filled object is still returned.
            e.printStackTrace()
        }
        return userData
    }

    /**
     *  Notifies to [callback] that everything was gone ok and that all required data to a unified login
     *  is available
     *  @return nothing
     */
    private fun notifySuccess() {
        // Local copies let the smart cast treat both fields as non-null in the else branch.
        val introspectInfo = introspectInfo
        val userInfo = userInfo
        if (introspectInfo == null || userInfo == null) {
            val message =
                SsoException.withMessage(
                    normalize(
                        "logging_sso_login_error_missing_auth_data_or_graph_data"
                    )
                )
            callback?.onLoginDataError(provider, message)
        } else {
            // A missing ssoId is sent as an empty string.
            val ssoId: String? = getSsoService().userInfo?.ssoId
            val userData: JsonObject = buildUserData(introspectInfo, userInfo)
            callback?.onUserDataReceived(provider, ssoId?:"", userData)
        }
    }

    /**
     *  Refreshes all tokens when the user credential has expired
     *  @return nothing
     */
    private fun refreshTokens() {
        val uiClient = sessionClient
        // With no session client the refresh is skipped and no listener method is called. A
        // successful refresh starts a fresh introspection rather than using the returned tokens
        // directly.
        uiClient?.refreshToken(object : RequestCallback<Tokens, AuthorizationException> {
            override fun onSuccess(result: Tokens) {
                introspectToken()
            }

            override fun onError(error: String?, exception: AuthorizationException?) {
                val ssoError = SsoException.fromThrowable(toException(error, exception))
                // Refresh failures count as token errors, unlike introspection and profile
                // failures, which go to onLoginDataError.
                callback?.onTokenError(provider, ssoError)
            }
        })
    }

    /**
     *  Register callbacks for the [WebAuthClient]
     *  @param client The [WebAuthClient]
     *  @return nothing
     */
    private fun registerCallbacks(client: WebAuthClient) {
        val cb: ResultCallback<AuthorizationStatus, AuthorizationException> =
            object : ResultCallback<AuthorizationStatus, AuthorizationException> {
                override fun onSuccess(status: AuthorizationStatus) {
                    // Only AUTHORIZED continues: the ID token is handed to setDeviceCode before
                    // introspection, and any other status is reported as a token error.
                    if (status == AuthorizationStatus.AUTHORIZED) {
                        try {
                            getSsoService().setDeviceCode(sessionClient?.tokens?.idToken)
                            introspectToken()
                        } catch (e: AuthorizationException) {
                            val ssoError = SsoException.fromThrowable(e)
                            callback?.onTokenError(provider, ssoError)
                        }
                    } else {
                        val ssoError = SsoException.withMessage(
                            normalize("logging_sso_login_error_not_unauthorized")
                        )
                        callback?.onTokenError(provider, ssoError)
                    }
                }

                // Cancelling the browser flow ends the login through onLoginFinished, without an
                // error.
                override fun onCancel() {
                    callback?.onLoginFinished(provider)
                }

                override fun onError(error: String?, exception: AuthorizationException?) {
                    val ssoError = SsoException.fromThrowable(toException(error, exception))
                    callback?.onTokenError(provider, ssoError)
                }
            }
        // Bound to the stored activity when there is one, otherwise to the activity
        // ApplicationObserver reports as current.
        activity?.let {
            client.registerCallback(cb, it)
        }?:run {
            client.registerCallback(cb, ApplicationObserver.getCurrentActivity())
        }
    }

    /**
     *  Makes a sign in flow to the [WebAuthClient]
     *  @return nothing
     */
    private fun signIn() {
        // With neither a stored nor a current activity, or with no web client, sign-in is skipped
        // without any listener call.
        activity?.let {
            webAuthClient?.signIn(it, null)
        }?:run {
            ApplicationObserver.getCurrentActivity()?.let {
                webAuthClient?.signIn(it, null)
            }
        }
    }

    // endregion

    // region SsoFlow implementation

    override fun startLogin(activity: Activity?, callback: SsoListener) {
        this.activity = activity
        this.callback = callback
        // Without a network only onLoginDataError fires. Otherwise this path opens no browser: it
        // configures the client and introspects whatever tokens the storage already holds.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            callback?.onLoginDataError(
                this.provider, SsoException.noInternetError()
            )
        } else {
            configureOidc()
            introspectToken()
        }
    }

    override fun startLoginFromFragment(
        activity: Activity?,
        fromFragment: Fragment,
        callback: SsoListener
    ) {
        this.activity = activity
        this.callback = callback
        // Unlike startLogin there is no network check; configuration is followed by an interactive
        // browser sign-in whose outcome arrives in the callback from registerCallbacks.
        configureOidc()
        signIn()
    }

    /**
     * Okta results arrive through the callback registered on the web client, so this method does
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Always okta; passed with every listener call so the receiver can tell which provider
     * reported.
     */
    val provider: IdentityProvider
        get() = IdentityProvider.okta

    // endregion
}
