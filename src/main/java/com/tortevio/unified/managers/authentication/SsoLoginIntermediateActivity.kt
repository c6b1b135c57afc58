/*
 * Receives the redirect intent at the end of the AppAuth login and hands the outcome to
 * SsoConstants as a cancel, a failure or the redirect URL. onNewIntent stores each re-delivered
 * intent, so the check in onResume, which runs after both first launch and re-delivery, reads the
 * newest one.
 */
package com.tortevio.unified.managers.authentication

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.sso.SsoConstants
import com.tortevio.vallevel.R
import net.openid.appauth.AuthorizationException

class SsoLoginIntermediateActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sso_login_intermediate_activity)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        intent?.let { intent ->
            val url = intent.dataString
            val authErr = AuthorizationException.fromIntent(intent)
            if (authErr != null) {
                // Cancellation by the user and by the program both count as a cancel, and any
                // other AppAuth error fails the login.
                if (
                    authErr == AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW ||
                    authErr == AuthorizationException.GeneralErrors.PROGRAM_CANCELED_AUTH_FLOW
                ) {
                    SsoConstants.cancelLogin(this)
                } else {
                    SsoConstants.failLogin(this)
                }
            } else if (url != null) {
                SsoConstants.finishWithLoginData(this, url)
            }
        }
    }
}
