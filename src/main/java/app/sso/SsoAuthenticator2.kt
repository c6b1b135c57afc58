/*
 * Declares how a screen starts a single sign-on login, either directly or from a fragment with a
 * chosen identity provider, and how it passes activity results back to the running login.
 */
package app.sso

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import app.auth.model.AuthConfig
import app.fleet2.IdentityProvider

interface SsoAuthenticator2 {
    fun startLogin(activity: Activity?, delegate: SsoDelegate)

    fun startLoginFromFragment(
        activity: Activity?,
        fromFragment: Fragment,
        authenticationType: IdentityProvider,
        authConfig: AuthConfig?,
        delegate: SsoDelegate,
    )

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
