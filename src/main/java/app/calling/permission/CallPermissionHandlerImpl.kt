/*
 * Places a phone call only after the CALL_PHONE permission flow finishes. startCall saves the
 * number in a field and hands the request, with code 126, to PermissionRequester. The host must
 * pass its permission results to onPermissionResult, which forwards them so the requester can fire
 * a callback. Only the first callback dials, and every path clears the saved number.
 */
package app.calling.permission

import android.Manifest
import android.content.Context
import androidx.fragment.app.Fragment
import app.locale2.DeviceLocaleInfo
import app.support2.SupportContactProvider
import app.util.PhoneUtils
import permissions.PermissionRequester

@Suppress("unused")
class CallPermissionHandlerImpl(
    private val callingPermissionHandlerUseCase: PermissionRequester,
    private val deviceSettingsManager: DeviceLocaleInfo,
    private val customerSupportManager: SupportContactProvider
) : CallPermissionHandler {

    /**
     * Holds one number at a time, so a second startCall before a callback replaces the first
     * number.
     */
    private var per: String? = null
    private val requestCode = 126

    override fun startCall(fragment: Fragment, phoneNumber: String) {
        per = phoneNumber
        callingPermissionHandlerUseCase.requestPermissions(
            fragment,
            listOf(Manifest.permission.CALL_PHONE),
            requestCode,
            {
                per?.let {
                    fragment.requireContext().dial(it)
                }
                per = null
            },
            { per = null },
            { per = null }
        )
    }

    override fun onPermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        callingPermissionHandlerUseCase.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun Context.dial(number: String) {
        PhoneUtils.dial(this, number)
    }

}
