/*
 * Routes an SSO login to the flow that matches the identity provider and relays that flow's
 * progress to the caller. A start call stores the delegate, picks a flow and passes this object as
 * the flow's listener, so every callback goes through here before it reaches the delegate. Error
 * callbacks are also reported to the error reporter. Activity results go only to activeFlow.
 */
package app.sso

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import app.auth.model.AuthConfig
import app.auth3.AuthRepository
import app.fleet2.IdentityProvider
import com.tortevio.unified.managers.authentication.SsoException
import com.google.gson.JsonObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SsoManager : SsoAuthenticator2, SsoListener, KoinComponent {
    private val loginManager: AuthRepository by inject()
    private val microsoftFlow: MsalSsoLogin by inject()
    private val oktaFlow: OktaSsoLogin by inject()
    private val pingFlow: PingSsoLogin by inject()
    private val curityFlow: SsoLoginManager by inject()
    private val errorReporter: SsoErrorReporter by inject()

    /**
     * Replaced by every start call, so callbacks from an earlier login reach whichever delegate
     * was set last.
     */
    private var delegate: SsoDelegate? = null
    /**
     * Set only by startLoginFromFragment; it is null when the provider has no flow, and in that
     * case activity results are dropped.
     */
    private var activeFlow: SsoFlow? = null

    override fun startLoginFromFragment(
        activity: Activity?,
        fromFragment: Fragment,
        authenticationType: IdentityProvider,
        authConfig: AuthConfig?,
        delegate: SsoDelegate,
    ) {
        this.delegate = delegate
        loginManager.setUserInfo(authConfig)

        // A provider without a flow, such as bankId, resolves to null, so nothing starts and the
        // delegate gets no callback.
        activeFlow = resolveFlow(authenticationType)
        activeFlow?.startLoginFromFragment(activity, fromFragment, listener = this)
    }

    override fun startLogin(activity: Activity?, delegate: SsoDelegate) {
        this.delegate = delegate

        // Uses the provider already stored in the repository instead of one passed in, and leaves
        // activeFlow unchanged; a null loginType or a provider without a flow starts nothing.
        resolveCurrentFlow()?.startLogin(activity, listener = this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activeFlow?.onActivityResult(requestCode, resultCode, data)
    }

    private fun resolveCurrentFlow(): SsoFlow? {
        return loginManager.loginType?.let {
            resolveFlow(it)
        }
    }

    private fun resolveFlow(authenticationType: IdentityProvider): SsoFlow? =
        when (authenticationType) {
            IdentityProvider.microsoft -> microsoftFlow
            IdentityProvider.okta -> oktaFlow
            IdentityProvider.ping -> pingFlow
            IdentityProvider.curity -> curityFlow
            IdentityProvider.infobric,
            IdentityProvider.autoSense,
            IdentityProvider.unspecified,
            IdentityProvider.bankId,
            IdentityProvider.myId,
            IdentityProvider.abraxas,
            -> null
        }

    override fun onLoginDataError(
        authenticationType: IdentityProvider,
        ssoError: SsoException,
    ) {
        // The failure is logged before the delegate is told, so it is recorded even when no
        // delegate is set.
        errorReporter.reportLoginDataError(authenticationType, ssoError)
        delegate?.onLoginDataError(authenticationType, ssoError)
    }

    override fun onTokenError(
        authenticationType: IdentityProvider,
        ssoError: SsoException,
    ) {
        errorReporter.reportLoginTokenError(authenticationType, ssoError)
        delegate?.onTokenError(authenticationType, ssoError)
    }

    override fun onUserDataReceived(
        authenticationType: IdentityProvider,
        ssoId: String,
        ssoUserData: JsonObject,
    ) {
        // The non-null values from the flow pass unchanged into the delegate's nullable
        // parameters.
        delegate?.onUserDataReceived(authenticationType, ssoId, ssoUserData)
    }

    override fun onTokenRetrieved(authenticationType: IdentityProvider) {
        delegate?.onTokenRetrieved(authenticationType)
    }

    override fun onLoginStarted(authenticationType: IdentityProvider) {
        delegate?.onLoginStarted(authenticationType)
    }

    override fun onLoginFinished(authenticationType: IdentityProvider) {
        delegate?.onLoginFinished(authenticationType)
    }
}
