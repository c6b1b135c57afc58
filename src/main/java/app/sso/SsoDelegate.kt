/*
 * Callbacks that a caller of SsoAuthenticator2 receives as an SSO login starts, gets login data,
 * gets a token, receives user data and finishes; unlike in SsoListener, the user data arguments
 * here are nullable.
 */
package app.sso

import app.fleet2.IdentityProvider
import com.tortevio.unified.managers.authentication.SsoException
import com.google.gson.JsonObject

interface SsoDelegate {
    fun onLoginDataError(authenticationType: IdentityProvider, ssoError: SsoException)

    fun onTokenRetrieved(authenticationType: IdentityProvider)

    fun onLoginStarted(authenticationType: IdentityProvider)

    fun onTokenError(authenticationType: IdentityProvider, ssoError: SsoException)

    fun onLoginFinished(authenticationType: IdentityProvider)

    fun onUserDataReceived(
        authenticationType: IdentityProvider,
        ssoId: String?,
        ssoUserData: JsonObject?,
    )
}
