/*
 * Passes data into and out of the driver-ID user picker activity (DraviTraActivity) as Gson JSON
 * strings in intent extras. A fragment calls launch with optional input, the picker reads it back
 * with getInputData, and after a choice calls setResultAndFinish; the fragment then reads the
 * chosen DriverProfile with getDriverIdUser. The fragment's onActivityResult must check request
 * code 39110 and result code 39111 to recognise the answer.
 */
package app.driveridusers

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.model5.DriverProfile
import com.tortevio.unified.mvvm.other.dravitra.DraviTraActivity
import com.google.gson.Gson

class DriverIdUsersLauncher {
    companion object {
        fun launch(context: Context, fragment: Fragment, inputData: DriverIdUsersInputDataContainer?) {
            val intent = Intent(context, DraviTraActivity::class.java)
            putInputData(intent, inputData)
            fragment.startActivityForResult(intent, 39110)
        }

        private fun putInputData(intent: Intent, inputData: DriverIdUsersInputDataContainer?) {
            inputData?.let {
                // Null input adds no extra, which getInputData later reports as null.
                intent.putExtra("EXTRA_DRIVER_ID_USERS_LIST_INPUT_DATA_CONTAINER_KEY", Gson().toJson(it))
            }
        }

        fun setResultAndFinish(activity: Activity, driverIdUser: DriverProfile) {
            val intent = Intent()
            putDriverIdUser(intent, driverIdUser)
            // This is a custom result code rather than RESULT_OK, so callers must compare against
            // 39111.
            activity.setResult(39111, intent)
            activity.finish()
        }

        private fun putDriverIdUser(intent: Intent, driverIdUser: DriverProfile) {
            intent.putExtra("EXTRA_DRIVER_ID_USERS_LIST_DRIVER_ID_USER_KEY", Gson().toJson(driverIdUser))
        }

        fun getDriverIdUser(intent: Intent?): DriverProfile? {
            val driverIdUserItemJson = intent?.getStringExtra("EXTRA_DRIVER_ID_USERS_LIST_DRIVER_ID_USER_KEY")
            // With no intent or no extra the JSON string is null and Gson returns null, so a
            // cancelled or empty result yields null.
            return Gson().fromJson(driverIdUserItemJson, DriverProfile::class.java)
        }

        fun getInputData(intent: Intent?): DriverIdUsersInputDataContainer? {
            if (intent?.hasExtra("EXTRA_DRIVER_ID_USERS_LIST_INPUT_DATA_CONTAINER_KEY") == true) {
                val inputDataContainerJson = intent.getStringExtra("EXTRA_DRIVER_ID_USERS_LIST_INPUT_DATA_CONTAINER_KEY")
                return Gson().fromJson(inputDataContainerJson, DriverIdUsersInputDataContainer::class.java)
            }
            return null
        }
    }
}
