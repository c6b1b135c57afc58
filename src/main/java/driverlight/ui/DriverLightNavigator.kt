/*
 * Starts the driver-light tab and settings screens, shows the unavailable-machines sheet, and
 * carries the settings arguments in Intent extras. The open methods write the pool vehicle as Gson
 * JSON and the logged-in flag under fixed keys. The get methods read them back on the receiving
 * side under the same keys, so writer and reader must keep the key strings in step. The tab uses
 * request code 20000 and settings uses 20001, and both finish methods return result code 2000,
 * which the callers' result handlers must match.
 */
package driverlight.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.tortevio.unified.mvvm.driverlightmodule.GarmeTiaTabActivity
import com.tortevio.unified.mvvm.driverlightmodule.driverlightsettings.GarmeTiaSettingsActivity
import com.tortevio.unified.mvvm.driverlightmodule.unavailablemachineslist.DriverLightUnavailableMachinesListFragment
import com.google.gson.Gson
import unavailablemachines.MachinesListInjector
import app.fleet2.MachineWithPosition

class DriverLightNavigator {

    companion object {
        fun openTabFromFragment(context: Context?, fragment: Fragment) {
            // Because the fragment starts the activity, the result reaches the fragment's
            // onActivityResult; openTabForResult sends it to the activity instead.
            fragment.startActivityForResult(Intent(context, GarmeTiaTabActivity::class.java), 20000)
        }

        fun openTabForResult(context: Context?, activity: Activity) {
            activity.startActivityForResult(Intent(context, GarmeTiaTabActivity::class.java), 20000)
        }

        fun showDraraDex(activity: FragmentActivity, machinesListInjector: MachinesListInjector?) {
            // The injector, which may be null, is handed to the new fragment unchanged.
            val draraDexListFragment = DriverLightUnavailableMachinesListFragment(machinesListInjector)
            val ft = activity.supportFragmentManager
            // The sheet is shown through the activity's support fragment manager under a fixed
            // tag.
            draraDexListFragment.show(ft, "MachinesListViewBottomSheet")
        }

        fun openSettingsFromFragment(context: Context?, fragment: Fragment, machine: MachineWithPosition?, isUserLoggedInToPoolVehicle: Boolean) {
            val intent = Intent(context, GarmeTiaSettingsActivity::class.java)

            // Both extras are written before the start, and GarmeTiaSettingsActivity reads them
            // back through getPoolVehicle and getLoggedInToPoolVehicle.
            DriverLightNavigator.putPoolVehicle(intent, machine)
            DriverLightNavigator.putLoggedInToPoolVehicle(intent, isUserLoggedInToPoolVehicle)
            fragment.startActivityForResult(intent, 20001)
        }

        fun openSettingsForResult(context: Context?, activity: Activity, machine: MachineWithPosition?, isUserLoggedInToPoolVehicle: Boolean) {
            val intent = Intent(context, GarmeTiaSettingsActivity::class.java)

            DriverLightNavigator.putPoolVehicle(intent, machine)
            DriverLightNavigator.putLoggedInToPoolVehicle(intent, isUserLoggedInToPoolVehicle)

            activity.startActivityForResult(intent, 20001)
        }

        fun getPoolVehicle(intent: Intent?): MachineWithPosition? {
            if (intent == null) {
                return null
            }
            // When the extra is absent the string is null, and Gson returns null for null JSON, so
            // a missing vehicle comes back as null.
            val machineJson = intent.getStringExtra("EXTRA_DRIVER_LIGHT_POOL_VEHICLE_KEY")
            return Gson().fromJson(machineJson, MachineWithPosition::class.java)
        }

        fun getLoggedInToPoolVehicle(intent: Intent?): Boolean? {
            if (intent == null) {
                return null
            }
            // A missing extra gives false, so null is returned only for a null intent.
            return intent.getBooleanExtra("EXTRA_DRIVER_LIGHT_IS_USER_LOGGED_IN_TO_POOL_VEHICLE_KEY", false)
        }

        fun goBack(activity: Activity?) {
            activity?.onBackPressed()
        }

        fun finishWithSuccess(activity: Activity?) {
            val intent = Intent()
            // Result code 2000 with an empty intent; nothing happens when the activity is null.
            activity?.setResult(2000, intent)
            activity?.finish()
        }

        fun finishWithResult(activity: Activity?) {
            val intent = Intent()
            // Sets the same result code and empty intent as finishWithSuccess.
            activity?.setResult(2000, intent)
            activity?.finish()
        }

        private fun putPoolVehicle(intent: Intent, machine: MachineWithPosition?) {
            // A null machine leaves the extra out, which getPoolVehicle then reads back as null.
            if (machine != null) {
                intent.putExtra("EXTRA_DRIVER_LIGHT_POOL_VEHICLE_KEY", Gson().toJson(machine))
            }
        }

        private fun putLoggedInToPoolVehicle(intent: Intent, isUserLoggedInToPoolVehicle: Boolean?) {
            // Both open methods pass a non-null Boolean, so the flag is written on every settings
            // start.
            if (isUserLoggedInToPoolVehicle != null) {
                intent.putExtra("EXTRA_DRIVER_LIGHT_IS_USER_LOGGED_IN_TO_POOL_VEHICLE_KEY", isUserLoggedInToPoolVehicle)
            }
        }
    }
}
