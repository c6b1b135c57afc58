/*
 * One provider's SSO login, started directly or from a fragment, which reports progress to an
 * SsoListener and receives the activity results forwarded to it.
 */
package app.sso

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

interface SsoFlow {
    fun startLogin(activity: Activity?, listener: SsoListener)

    fun startLoginFromFragment(
        activity: Activity?,
        fromFragment: Fragment,
        listener: SsoListener,
    )

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
