/*
 * Routes the device step of account creation. Input data is serialized with Gson into a Bundle
 * string under a fixed key and attached as fragment arguments before the current fragment is
 * replaced, and getInputData reads it back on the other side. Results travel the other way:
 * finishWithResult stores output JSON in an Intent extra, sets result code 10201 and finishes the
 * activity, and getOutputData decodes it later. startScanDevice launches the scan activity with
 * request code 10200 from a fragment, so the result arrives in that fragment's onActivityResult.
 */
package account.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.i18n.replaceFragment
import com.tortevio.unified.mvvm.authentication.createaccountdevicestatus.CreateAccountDeviceStatusFragment
import com.tortevio.unified.mvvm.authentication.createaccountemail.CreateAccountEmailFragment
import com.tortevio.unified.mvvm.authentication.createaccountscandevice.CreateAccountScanDeviceActivity
import com.google.gson.Gson

class CreateAccountDeviceNavigator {

    companion object {

        /**
         * A null input leaves the bundle empty, so the destination later gets null from
         * getInputData.
         */
        private fun putInputData(bundle: Bundle, inputData: CreateAccountDeviceInputDataContainer?) {
            if (inputData == null) return

            bundle.putString("EXTRA_CREATE_ACCOUNT_DEVICE_INPUT_DATA_CONTAINER_KEY", Gson().toJson(inputData))
        }

        private fun putOutputData(intent: Intent, outputData: CreateAccountDeviceOutputDataContainer?) {
            if (outputData == null) return

            intent.putExtra("EXTRA_CREATE_ACCOUNT_DEVICE_OUTPUT_DATA_CONTAINER_KEY", Gson().toJson(outputData))
        }

        ///
        /// Input
        ///

        fun getInputData(bundle: Bundle?): CreateAccountDeviceInputDataContainer? {
            if (bundle == null) return null

            val inputDataJson = bundle.getString("EXTRA_CREATE_ACCOUNT_DEVICE_INPUT_DATA_CONTAINER_KEY")
            // When the key is absent the string is null, and Gson returns null for null JSON, so
            // callers must handle a null container.
            return Gson().fromJson(inputDataJson, CreateAccountDeviceInputDataContainer::class.java)
        }

        ///
        /// Output
        ///

        fun getOutputData(intent: Intent?): CreateAccountDeviceOutputDataContainer? {
            if (intent == null) return null

            val outputDataJson = intent.getStringExtra("EXTRA_CREATE_ACCOUNT_DEVICE_OUTPUT_DATA_CONTAINER_KEY")
            return Gson().fromJson(outputDataJson, CreateAccountDeviceOutputDataContainer::class.java)
        }

        ///
        /// Start
        ///

        fun startScanDevice(context: Context?, fragment: Fragment) {
            val intent = Intent(context, CreateAccountScanDeviceActivity::class.java)
            // If the scan activity ends through finishWithResult, this launch's result comes back
            // with result code 10201.
            fragment.startActivityForResult(intent, 10200)
        }

        ///
        /// Open
        ///

        fun openEmail(context: Context?, fromFragment: Fragment, inputData: CreateAccountDeviceInputDataContainer?) {
            val destinationFragment = CreateAccountEmailFragment()

            val bundle = Bundle()
            putInputData(bundle, inputData)
            // Arguments are set before the transaction so the new fragment can read them with
            // getInputData once it is created.
            destinationFragment.arguments = bundle

            fromFragment.replaceFragment(destinationFragment)
        }

        fun openDeviceStatus(context: Context?, fromFragment: Fragment, inputData: CreateAccountDeviceInputDataContainer?) {
            val destinationFragment = CreateAccountDeviceStatusFragment()

            val bundle = Bundle()
            putInputData(bundle, inputData)
            destinationFragment.arguments = bundle

            fromFragment.replaceFragment(destinationFragment)
        }

        ///
        /// Finish with result
        ///

        fun finishWithResult(activity: Activity, outputData: CreateAccountDeviceOutputDataContainer?) {
            val resultIntent = Intent()
            putOutputData(resultIntent, outputData)

            // This is a custom result code rather than RESULT_OK, so a receiver that checks only
            // RESULT_OK would ignore this result.
            activity.setResult(10201, resultIntent)
            activity.finish()
        }
    }
}
