/*
 * Carries out the Ping login for SsoFlow by delegating the browser flow to an injected
 * SsoAuthenticator and turning its results into SsoListener calls. startLogin only decides from
 * the stored access token whether a new interactive login is needed; startLoginFromFragment
 * launches that login, and onActivityResult hands the returned activity result to the
 * authenticator, stores the new access token and reports the user data. onActivityResult reports
 * to the listener saved by either start method, so a start call must come first.
 */
package app.sso

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.auth3.AuthRepository
import com.tortevio.unified.managers.authentication.SsoException
import com.google.gson.JsonObject
import app.i18n.endOfWeek
import i18n.normalize
import app.fleet2.IdentityProvider
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.util.NetworkUtils

/**
 *  Ping implementation of [SsoFlow]
 */
class PingSsoLogin(private val context: Context) : SsoFlow, KoinComponent {

    private val authService: AuthRepository by inject()
    /**
     * Gives the delegated property's getter the JVM name pingService, so it does not share the JVM
     * name getPingService with the function below.
     */
    @get:JvmName("pingService") private val pingService: SsoAuthenticator by inject()
    private var callback: SsoListener? = null

    private fun getSsoService(): AuthRepository {
        return authService
    }

    private fun getPingService(): SsoAuthenticator {
        return pingService
    }

    /**
     * Space-separated scope list passed unchanged to the authenticator's startLogin.
     */
    private val scopes = "openid email profile manager address"

    // region SsoFlow implementation

    override fun startLogin(activity: Activity?, callback: SsoListener) {
        this.callback = callback
        if (!NetworkUtils.isNetworkAvailable(context)) {
            callback?.onLoginDataError(
                this.provider, SsoException.noInternetError()
            )
        } else {
            // A stored token is reused while the current date is before endOfWeek of its issue
            // date: success is reported at once with an empty ssoId and empty user data. Past that
            // point, or when the issue date can't be read (the chain then gives null, not true),
            // onLoginStarted fires instead.
            val token = getSsoService().accessToken
            if (token != null) {
                val currentDate = Date()
                if (getPingService().getTokenIssuedAt(token)
                        ?.endOfWeek()?.let { currentDate.before(it) } == true
                ) {
                    val ssoUserData = JsonObject()
                    callback?.onUserDataReceived(this.provider, "", ssoUserData)
                } else {
                    callback?.onLoginStarted(this.provider)
                }
            } else {
                // With no stored token the listener gets onLoginDataError.
                val e = SsoException.withMessage(normalize("logging_sso_login_error_missing_access_token"))
                callback?.onLoginDataError(provider, e)
            }
        }
    }

    override fun startLoginFromFragment(
        activity: Activity?,
        fromFragment: Fragment,
        callback: SsoListener
    ) {
        this.callback = callback
        // Both an activity and the company auth config are required; either one missing is
        // reported as onTokenError and no login starts.
        if (activity != null) {
            val authConfig = getSsoService().userInfo
            if (authConfig != null) {
                getPingService().startLogin(
                    activity,
                    fromFragment,
                    authConfig,
                    scopes,
                    onFail = { e ->
                        callback?.onTokenError(provider, e)
                    })
            } else {
                val message =
                    SsoException.withMessage(normalize("logging_sso_login_error_missing_company_setup"))
                callback?.onTokenError(provider, message)
            }
        } else {
            val message =
                SsoException.withMessage(
                    normalize("logging_sso_login_error_missing_auth_presenter")
                )
            callback?.onTokenError(provider, message)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Success stores the new access token in AuthRepository before reporting user data with
        // the config's ssoId; failure goes to onLoginDataError and cancel to onLoginFinished.
        // Request and result codes are passed on without filtering here.
        getSsoService().userInfo?.let { authConfig ->
            getPingService().handleActivityResult(authConfig,
                    requestCode,
                    resultCode,
                    data,
                    onSuccess =
                        { ssoAccessToken, ssoUserData ->
                            getSsoService().setToken(ssoAccessToken)
                            callback?.onUserDataReceived(
                                provider,
                                authConfig.ssoId,
                                ssoUserData
                            )
                        },
                    onFail = { ssoError ->
                        callback?.onLoginDataError(provider, ssoError)
                    },
                    onCancel = {
                        callback?.onLoginFinished(provider)
                    }
                )
        } ?: run {
            val message = SsoException.withMessage(normalize("logging_sso_login_error_missing_company_setup"))
            callback?.onTokenError(provider, message)
        }
    }

    /**
     * Always ping; sent with every listener call from this class.
     */
    val provider: IdentityProvider
        get() = IdentityProvider.ping

    // endregion
}
