/*
 * Runs single sign-on for one fixed identity provider and reports every outcome to an SsoListener
 * kept in a mutable field. Both start methods store the listener first, then either answer from
 * stored session data or hand off to the injected SsoAuthenticator. onActivityResult passes the
 * returned result to that authenticator and routes success, failure and cancel to the same
 * listener, so a start call must come first.
 */
package app.sso

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.auth3.AuthRepository
import app.fleet2.IdentityProvider
import app.i18n.endOfDay
import app.i18n.normalize
import app.util.NetworkUtils
import com.tortevio.unified.managers.authentication.SsoException
import com.google.gson.JsonObject
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SsoLoginManager(
    private val context: Context
) : SsoFlow, KoinComponent {

    /**
     * Replaced on each start call and null until one runs; while null, every listener?. call does
     * nothing.
     */
    private var listener: SsoListener? = null
    private val sessionStore: AuthRepository by inject()
    private val tokenProvider: SsoAuthenticator by inject()
    /**
     * Space-separated OpenID Connect scopes, used only when a login starts from a fragment.
     */
    private val scopes = "openid email profile"

    val identityProvider: IdentityProvider
        get() = IdentityProvider.curity

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val authConfig = sessionStore.userInfo
        // The authenticator needs the stored company setup as ssoCompany, so without it the result
        // ends here as a token error.
        if (authConfig == null) {
            val exception = SsoException.withMessage(
                normalize("logging_sso_login_error_missing_company_setup")
            )
            listener?.onTokenError(identityProvider, exception)
            return
        }
        // The access token is saved before the listener is told of success, and a cancelled flow
        // is reported as finished rather than as an error.
        tokenProvider.handleActivityResult(
            ssoCompany = authConfig,
            requestCode = requestCode,
            resultCode = resultCode,
            data = data,
            onSuccess = { ssoAccessToken, ssoUserData ->
                sessionStore.setToken(ssoAccessToken)
                listener?.onUserDataReceived(
                    authenticationType = identityProvider,
                    ssoId = authConfig.ssoId,
                    ssoUserData = ssoUserData
                )
            },
            onFail = { ssoError ->
                listener?.onLoginDataError(
                    authenticationType = identityProvider,
                    ssoError = ssoError
                )
            },
            onCancel = {
                listener?.onLoginFinished(
                    authenticationType = identityProvider
                )
            }
        )
    }

    override fun startLogin(activity: Activity?, listener: SsoListener) {
        this.listener = listener
        // Network is checked before any stored token, so when offline the listener gets a data
        // error even if a usable token exists.
        if (!NetworkUtils.isOnline(context)) {
            listener?.onLoginDataError(
                identityProvider,
                SsoException.withMessage()
            )
            return
        }
        val tokenResponse = sessionStore.refreshToken
        if (tokenResponse == null) {
            listener?.onLoginDataError(
                identityProvider,
                SsoException.withMessage(
                    normalize(
                        "logging_sso_login_error_missing_access_token"
                    )
                )
            )
            return
        }

        // A stored token is reused until the end of the day it was issued on
        if (tokenProvider.getTokenIssuedAt(tokenResponse)?.endOfDay()?.let { Date().before(it) } != true) {
            // Reached when the issue time is null or the current time is no longer before its
            // endOfDay value.
            listener?.onLoginStarted(
                authenticationType = identityProvider
            )
            return
        }
        // This path carries no company id and an empty JSON object rather than real user data.
        listener?.onUserDataReceived(
            authenticationType = identityProvider,
            ssoId = "",
            ssoUserData = JsonObject()
        )
    }

    override fun startLoginFromFragment(
        activity: Activity?,
        fromFragment: Fragment,
        listener: SsoListener
    ) {
        this.listener = listener
        // Unlike startLogin, this path skips the network and stored-token checks.
        if (activity == null) {
            val exception = SsoException.withMessage(
                normalize("logging_sso_login_error_missing_auth_presenter")
            )
            listener?.onTokenError(identityProvider, exception)
            return
        }
        val authConfig = sessionStore.userInfo
        if (authConfig == null) {
            val exception = SsoException.withMessage(
                normalize("logging_sso_login_error_missing_company_setup")
            )
            listener?.onTokenError(identityProvider, exception)
            return
        }
        // Only a failure callback is passed here, so no other outcome reaches the listener through
        // this call.
        tokenProvider.startLogin(
            presenter = activity,
            fromFragment = fromFragment,
            ssoCompany = authConfig,
            scope = scopes,
            onFail = { ssoException ->
                listener?.onTokenError(identityProvider, ssoException)
            }
        )
    }
}
