/*
 * Progress callbacks that a flow sends back while a login runs; SsoManager implements them and
 * forwards each call to its SsoDelegate, with user data arriving as a non-null id and JSON object.
 */
package app.sso

import app.fleet2.IdentityProvider
import com.tortevio.unified.managers.authentication.SsoException
import com.google.gson.JsonObject

interface SsoListener {
    fun onLoginDataError(authenticationType: IdentityProvider, ssoError: SsoException)

    fun onTokenRetrieved(authenticationType: IdentityProvider)

    fun onLoginStarted(authenticationType: IdentityProvider)

    fun onTokenError(authenticationType: IdentityProvider, ssoError: SsoException)

    fun onLoginFinished(authenticationType: IdentityProvider)

    fun onUserDataReceived(
        authenticationType: IdentityProvider,
        ssoId: String,
        ssoUserData: JsonObject,
    )
}
