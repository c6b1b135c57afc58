/*
 * Runs a runtime-permission request for a Fragment and reports the outcome through one of three
 * callbacks. requestPermissions stores the fragment, request code and callbacks, then either calls
 * onGranted at once or starts the system request. The host must forward its
 * onRequestPermissionsResult to this object, which checks the stored code and chooses between
 * granted, rationale and permanently denied. Each call to requestPermissions overwrites the stored
 * state, so one instance tracks one request at a time.
 */
package permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class PermissionRequester {
    private var requestCode = 0
    private var onGranted: (() -> Unit)? = null
    private var onRationale: (() -> Unit)? = null
    private var onPermanentDenied: (() -> Unit)? = null
    private lateinit var fragment: Fragment

    fun requestPermissions(
        fragment: Fragment,
        permissionsList: List<String>,
        REQUEST_CODE: Int,
        onGranted: (() -> Unit)?,
        onRationale: (() -> Unit)?,
        onPermanentDenied: (() -> Unit)?
    ) {
        this.fragment = fragment
        this.requestCode = REQUEST_CODE
        this.onGranted = onGranted
        this.onRationale = onRationale
        this.onPermanentDenied = onPermanentDenied

        // The first missing permission starts a request for the whole list, already-granted ones
        // included. If none is missing, which includes an empty list, onGranted runs
        // synchronously.
        for (permission in permissionsList) {
            if (ContextCompat.checkSelfPermission(
                    fragment.requireContext(),
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                fragment.requestPermissions(
                    permissionsList.toTypedArray(),
                    this.requestCode
                )
                return
            }
        }
        (onGranted?.invoke())
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Results carrying any other request code are ignored and no callback runs.
        if (requestCode == this.requestCode) {
            // Every grant result must be granted for success. Empty results fall through to the
            // denial branch.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                (onGranted?.invoke())
            } else {
                // No rationale to show for a denied permission means it was denied for good
                var permanentDenied = false
                // One denied permission without a rationale is enough to report the whole request as
                // permanently denied.
                for ((index, permission) in permissions.withIndex()) {
                    // getOrNull makes a permission with no matching grant entry count as denied.
                    if (grantResults.getOrNull(index) != PackageManager.PERMISSION_GRANTED &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(
                            fragment.requireActivity(),
                            permission
                        )
                    ) {
                        permanentDenied = true
                        break
                    }
                }

                if (permanentDenied) {
                    (onPermanentDenied?.invoke())
                } else {
                    (onRationale?.invoke())
                }
            }
        }
    }

    /**
     * A standalone check that neither reads nor changes the stored request state.
     */
    fun isPermissionGranted(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }


}
