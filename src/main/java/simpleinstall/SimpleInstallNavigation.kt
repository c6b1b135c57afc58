/*
 * Moves data between the screens of a flow as Gson-made JSON. The finishing methods return a
 * result code and an optional Device to the calling activity. launchNordeTor starts
 * NordeTorActivity with request code 10005 and the input container. showVehicleInfoFragment swaps
 * in the vehicle-info fragment with its arguments. Each put method has a get method reading the
 * same key, so the key strings must stay in step. The Koin-injected settings store decides, and
 * then clears, whether a tip dialog runs before NordeTor starts.
 */
package simpleinstall

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.billing.BillingOperations
import app.device.Device
import app.i18n.replaceFragment
import app.push.token.SettingsStorage
import com.tortevio.unified.mvvm.installationmodule.nordetor.NordeTorActivity
import com.tortevio.unified.mvvm.installationmodule.simpleinstallvehicleinfo.SimpleInstallVehicleInfoFragment
import com.google.gson.Gson
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SimpleInstallNavigation {

    companion object: KoinComponent {

        private val preferences: SettingsStorage by inject()
        private val dialogHelper: BillingOperations by inject()

        /**
         * With a null resultCode the activity finishes without setting a result, so the intent and
         * its Device are dropped; every public finisher here passes a code.
         */
        private fun finishWithDevice(activity: Activity, resultCode: Int?, device: Device?) {
            val intent = Intent()
            putDeviceExtra(intent, device)
            resultCode?.let {
                activity.setResult(it, intent)
            }
            activity.finish()
        }

        private fun putDeviceExtra(intent: Intent, device: Device?) {
            // A null device adds no extra, so getDeviceFromIntent on the returned intent gives
            // null.
            device?.let {
                val json = Gson().toJson(it)
                intent.putExtra("EXTRA_SIMPLE_INSTALL_DEVICE_KEY", json)
            }
        }

        private fun putInputDataExtra(intent: Intent, input: SimpleInstallInputDataContainer) {
            val json = Gson().toJson(input)
            intent.putExtra("EXTRA_SIMPLE_INSTALL_INPUT_DATA_CONTAINER_KEY", json)
        }

        private fun putVehicleInfoExtra(bundle: Bundle, inputDataContainer: SimpleInstallVehicleInfoInputDataContainer) {
            val json = Gson().toJson(inputDataContainer)
            bundle.putString("EXTRA_SIMPLE_INSTALL_VEHICLE_INFO_INPUT_DATA_CONTAINER_KEY", json)
            // The photo travels as a parcel beside the JSON because the container marks
            // vehicleFileItem @Transient, so Gson leaves it out.
            bundle.putParcelable("EXTRA_SIMPLE_INSTALL_VEHICLE_FILE_ITEM_KEY", inputDataContainer.vehicleFileItem)
        }

        /**
         * Result codes 10006 to 10010 tell the caller how the flow ended; only startWithDevice
         * (10006) carries a Device.
         */
        fun startOnRetry(activity: Activity) {
            finishWithDevice(activity,10008, null)
        }

        fun startOnCancel(activity: Activity){
            finishWithDevice(activity, 10010, null)
        }

        fun startDefault(activity: Activity) {
            finishWithDevice(activity, 10009, null)
        }

        fun startForDeviceFailure(activity: Activity) {
            finishWithDevice(activity, 10007, null)
        }

        fun startWithDevice(activity: Activity, device: Device?) {
            finishWithDevice(activity,10006, device)
        }

        fun getDeviceFromIntent(intent: Intent?): Device? {
            // A missing intent or missing extra gives null instead of reaching the parser.
            val json = intent?.getStringExtra("EXTRA_SIMPLE_INSTALL_DEVICE_KEY") ?: return null
            return Gson().fromJson(json, Device::class.java)
        }

        fun getInputDataContainerFromIntent(intent: Intent?): SimpleInstallInputDataContainer? {
            val json = intent?.getStringExtra("EXTRA_SIMPLE_INSTALL_INPUT_DATA_CONTAINER_KEY") ?: return null
            return Gson().fromJson(json, SimpleInstallInputDataContainer::class.java)
        }

        fun getVehicleInfoFromBundle(bundle: Bundle?): SimpleInstallVehicleInfoInputDataContainer? {
            val json = bundle?.getString("EXTRA_SIMPLE_INSTALL_VEHICLE_INFO_INPUT_DATA_CONTAINER_KEY") ?: return null
            // The JSON lacks the photo, so it is put back from the parcel; the safe call covers
            // Gson returning null.
            return Gson().fromJson(json, SimpleInstallVehicleInfoInputDataContainer::class.java)
                ?.copy(vehicleFileItem = bundle.getParcelable("EXTRA_SIMPLE_INSTALL_VEHICLE_FILE_ITEM_KEY"))
        }

        fun launchNordeTor(context: Context, fragment: Fragment, nordeTorInputDataContainer: SimpleInstallInputDataContainer) {
            // Deferred so it can run either at once or as the callback after the tip dialog.
            val launch =  {
                val intent = Intent(context, NordeTorActivity::class.java)
                putInputDataExtra(intent, nordeTorInputDataContainer)
                fragment.startActivityForResult(intent, 10005)
            }

            // The optional tip is shown only while the stored preference still asks for it
            val shouldDisplayTip = when (nordeTorInputDataContainer.deviceTipViewDisplayOption) {
                // The skip and force options override the stored preference.
                TipDisplayOption.skip -> {
                    false
                }
                TipDisplayOption.force -> {
                    true
                }
                else -> {
                    // Any other option defers to the stored preference.
                    preferences.shouldDisplayAlbeRiaDetailsTip()
                }
            }

            if (shouldDisplayTip) {
                // NordeTor starts only through the callback given to syncAccount.
                dialogHelper.syncAccount(context, { launch() }, null)
                // Cleared as soon as the dialog is requested, not after launch, so later calls
                // with the default option skip the tip.
                preferences.setShouldDisplayAlbeRiaDetailsTip(false)
            } else {
                launch()
            }
        }

        /**
         * The container goes into the new fragment's arguments as JSON, its photo as a parcel, to be
         * read with getVehicleInfoFromBundle.
         */
        fun showVehicleInfoFragment(fragment: Fragment, inputDataContainer: SimpleInstallVehicleInfoInputDataContainer) {
            val vehicleFragment = SimpleInstallVehicleInfoFragment()
            val bundle = Bundle()
            putVehicleInfoExtra(bundle, inputDataContainer)
            vehicleFragment.arguments = bundle
            fragment.replaceFragment(vehicleFragment)
        }
    }
}
