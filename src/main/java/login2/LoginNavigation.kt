/*
 * Builds the intent that opens the login screen, and reads its extras back on the receiving side.
 * The authentication data travels as a Gson JSON string and the logout reason as a plain string,
 * each under a fixed key. createLoginIntent adds each extra only when it is non-null.
 * getAuthenticationData and getLogoutReason read the same keys.
 */
package login2

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.auth2.AuthenticationDataContainer
import com.tortevio.unified.mvvm.authentication.login.LoginActivity
import com.google.gson.Gson

class LoginNavigation {
    companion object {

        private fun putAuthenticationData(intent: Intent, authenticationData: AuthenticationDataContainer?) {
            // create JSON from AuthenticationDataContainer
            if (authenticationData != null) {
                val gson = Gson()
                // The key must match the one read in getAuthenticationData, or the receiver gets
                // null.
                intent.putExtra("EXTRA_AUTHENTICATION_DATA_CONTAINER_KEY", gson.toJson(authenticationData));
            }
        }

        private fun putLogoutReason(intent: Intent, logoutReason: String?) {
            if (logoutReason != null) {
                intent.putExtra("EXTRA_LOGIN_LOGOUT_REASON_MESSAGE_KEY", logoutReason)
            }
        }

        fun getAuthenticationData(intent: Intent?): AuthenticationDataContainer? {
            if (intent == null) {
                return null
            }

            // get JSON from string and return AuthenticationDataContainer object
            val gson = Gson()
            val authenticationDataJsonContainer = intent.getStringExtra("EXTRA_AUTHENTICATION_DATA_CONTAINER_KEY")
            // If the extra was never set, getStringExtra returns null and Gson returns null for
            // null input, so a missing container comes back as null.
            return gson.fromJson(authenticationDataJsonContainer, AuthenticationDataContainer::class.java)
        }

        fun getLogoutReason(intent: Intent?): String? = intent?.getStringExtra("EXTRA_LOGIN_LOGOUT_REASON_MESSAGE_KEY")

        /**
         * CLEAR_TASK takes effect only together with NEW_TASK. It finishes the activities already
         * in the task, so Back cannot return to them from login.
         */
        fun createLoginIntent(context: Context, authenticationData: AuthenticationDataContainer?, logoutReason: String?): Intent {
            val intent = Intent(context, LoginActivity::class.java)

            // start in a new, cleared task without animation
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION

            // set extra
            this.putLogoutReason(intent, logoutReason)
            this.putAuthenticationData(intent, authenticationData)

            return intent
        }

        fun startLogin(context: Context, fragment: Fragment, authenticationData: AuthenticationDataContainer?) {
            // No logout reason is passed, so the login screen's getLogoutReason returns null.
            val intent = createLoginIntent(context, authenticationData, null)

            // start login
            fragment.startActivity(intent)
        }
    }
}
