/*
 * Decides where the app goes at launch. onViewCreated first checks the launching intent for an
 * account-activation link. If the link carries all four required query parameters, login opens
 * prefilled with them. Otherwise a logged-in session launches the next activity with notification
 * extras taken from the launch intent and finishes the splash activity. Without a session, plain
 * login opens with no prefilled data.
 */
package com.tortevio.unified.mvvm.splash

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.auth2.AuthenticationDataContainer
import app.auth3.AuthRepository
import app.fleet2.IdentityProvider
import app.i18n.getQueryParam
import app.navigation.ActivityNavigation
import app.push.PushNotificationHandler
import com.tortevio.vallevel.R
import com.tortevio.unified.view.base.BaseFragment
import login2.LoginNavigation
import login2.LoginViewState
import org.koin.android.ext.android.inject

class SplashFragment : BaseFragment() {

    private val sessionStore: AuthRepository by inject()
    private val deepLinkHandler: PushNotificationHandler by inject()

    /**
     * Returns true only when the intent is ACTION_VIEW with the path /AccountActivation,
     * authenticationType parses as an Int, and email, authenticationToken and server are all
     * present. Any other case returns false, so the caller falls back to normal start routing. For
     * example, authenticationType=abc gives null from toIntOrNull and the whole link is ignored.
     */
    private fun handleAccountActivationIntent(intent: Intent): Boolean {
        val data = intent.data
        val path = data?.path
        if (data != null && path != null && Intent.ACTION_VIEW == intent.action && path == "/AccountActivation") {
            val authenticationType = data.getQueryParam("authenticationType")?.toIntOrNull()
            val email = data.getQueryParam("email")
            val token = data.getQueryParam("authenticationToken")
            val customApiUrl = data.getQueryParam("server")
            if (authenticationType != null && email != null && token != null && customApiUrl != null) {
                // Chooses the login screen from the provider: infobric gets its own login, the
                // four listed SSO providers get SSO login, and the remaining listed providers
                // start from the initial state.
                val authenticationMethod = when (IdentityProvider.fromValue(authenticationType)) {
                    IdentityProvider.infobric -> LoginViewState.infobricLogin
                    IdentityProvider.microsoft, IdentityProvider.okta, IdentityProvider.ping,
                    IdentityProvider.curity -> LoginViewState.ssoLogin
                    IdentityProvider.autoSense, IdentityProvider.unspecified, IdentityProvider.bankId,
                    IdentityProvider.myId, IdentityProvider.abraxas -> LoginViewState.initial
                }
                navigateToLogin(
                    AuthenticationDataContainer(
                        loginStateType = authenticationMethod,
                        login = email,
                        authenticationToken = token,
                        server = customApiUrl
                    )
                )
                return true
            }
        }
        return false
    }

    private fun navigateToLogin(authenticationData: AuthenticationDataContainer? = null) {
        LoginNavigation.startLogin(requireContext(), this, authenticationData)
    }

    private fun registerDeepLinkHandler() {
        // The block's argument receives notification extras read from the splash activity's own
        // launch intent, so a notification that opened the app is passed on to the launched
        // screen.
        ActivityNavigation.Launcher.launch(this.requireContext(), this) {
            val notificationScreen = deepLinkHandler.getNotificationFromIntent(requireActivity().intent)
            deepLinkHandler.putNotificationExtras(it, notificationScreen)
        }
    }

    private fun routeToStartScreen() {
        if (sessionStore.isLoggedIn) {
            registerDeepLinkHandler()
            // The splash activity is finished after the launch, so back navigation does not return
            // to it.
            requireActivity().finish()
        } else {
            navigateToLogin()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.splash_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val intent = requireActivity().intent
        if (!handleAccountActivationIntent(intent)) {
            routeToStartScreen()
        }
    }

}
