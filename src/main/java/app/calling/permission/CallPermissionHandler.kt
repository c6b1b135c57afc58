/*
 * Declares starting a phone call behind a permission request, and receiving that request's result.
 */
package app.calling.permission

import androidx.fragment.app.Fragment

interface CallPermissionHandler {

    fun startCall(fragment: Fragment, phoneNumber: String)

    fun onPermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)

}
