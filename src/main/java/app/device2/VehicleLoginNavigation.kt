/*
 * Opens the vehicle login activity or the scan-device fragment from a fragment, and ends an
 * activity with one of three fixed result codes. A fragment that opens login through
 * openVehicleLogin gets request code 100 in its result callback. That code arrives with whichever
 * of 1000, 1001 or 1002 the finishing activity set.
 */
package app.device2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.i18n.openOver
import com.tortevio.unified.mvvm.other.vehiclelogin.VehicleLoginActivity
import com.tortevio.unified.mvvm.other.vehiclesscandevice.VehiclesScanDeviceFragment

class VehicleLoginNavigation {
    companion object VehicleLoginNavigator {

        fun openVehicleLogin(context : Context, fromFragment: Fragment) {
            fromFragment.startActivityForResult(
                Intent(context, VehicleLoginActivity::class.java),
                100
            )
        }

        fun openVehiclesScanDevice(fromFragment: Fragment) {
            fromFragment.openOver(VehiclesScanDeviceFragment().apply {
                arguments = Bundle()
            })
        }

        /**
         * Each finish helper sets an empty result Intent, so the caller can tell outcomes apart
         * only by the result code.
         */
        fun finishWithCode1000(activity : Activity) {
            activity.setResult(1000, Intent())
            activity.finish()
        }

        fun finishWithCode1001(activity : Activity) {
            activity.setResult(1001, Intent())
            activity.finish()
        }

        fun finishWithCode1002(activity : Activity) {
            activity.setResult(1002, Intent())
            activity.finish()
        }
    }
}
