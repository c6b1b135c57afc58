/*
 * Holds the shared request and result codes for an SSO activity that is launched for a result,
 * plus helpers that close that activity. The launching screen calls startSsoActivity. The login
 * activity ends through finishWithLoginData, failLogin or cancelLogin, and the caller reads any
 * login data from the returned intent with getLoginData.
 */
package app.sso

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

class SsoConstants {
    companion object {
        val requestCode: Int = 20050
        val resultSuccess: Int = 30000
        val resultCancelled: Int = 30001
        val resultError: Int = 30002
        private val loginDataExtraKey: String = "EXTRA_SSO_LOGIN_DATA_KEY"

        fun startSsoActivity(
            context: Context,
            fromFragment: Fragment,
            activityClass: Class<out Activity>,
        ) {
            fromFragment.startActivityForResult(Intent(context, activityClass), requestCode)
        }

        private fun putLoginData(intent: Intent?, loginData: String?) {
            if (loginData != null && intent != null) {
                intent.putExtra(loginDataExtraKey, loginData)
            }
        }

        fun finishWithLoginData(activity: Activity?, loginData: String?) {
            finishWithResult(activity, resultSuccess, loginData)
        }

        fun failLogin(activity: Activity?) {
            finishWithResult(activity, resultError, null)
        }

        fun cancelLogin(activity: Activity?) {
            finishWithResult(activity, resultCancelled, null)
        }

        private fun finishWithResult(
            activity: Activity?,
            resultCode: Int,
            loginData: String?,
        ) {
            val result = Intent()
            putLoginData(result, loginData)
            // The result must be set before finish so that the caller receives this code and
            // intent; a null activity turns both steps into no-ops.
            activity?.setResult(resultCode, result)
            activity?.finish()
        }

        fun getLoginData(intent: Intent?): String {
            // A missing intent and a missing extra both give an empty string, so callers never
            // receive null.
            if (intent == null) return ""
            return intent.getStringExtra(loginDataExtraKey) ?: ""
        }
    }
}
