/*
 * Hands refueling-details input between screens as one Gson JSON string in an intent extra, and
 * ends the details screen with a result code. startRefuelingDetails builds the container and
 * putInputDataExtra writes it, while getInputDataFromIntent reads it back under the same extra
 * key, so that key and the container's serialized names must stay in step on both sides. The three
 * finish helpers each set an empty result intent with code 10, 11 or 12 and then close the
 * activity.
 */
package app.refueling2

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.fleet2.MachineWithPosition
import model.RefuelingRecord
import com.tortevio.unified.mvvm.mycarmodule.refuelingdetails.RefuelingDetailsActivity
import com.google.gson.Gson

class RefuelingDetailsNavigator {

    companion object {

        fun finishWithResult10(activity: Activity) {
            val intent = Intent()
            activity.setResult(10, intent)
            activity.finish()
        }

        fun finishWithResult12(activity: Activity) {
            val intent = Intent()
            activity.setResult(12, intent)
            activity.finish()
        }

        fun finishWithResult11(activity: Activity) {
            val intent = Intent()
            activity.setResult(11, intent)
            activity.finish()
        }

        /**
         * Returns null for a null intent; when the extra is absent, Gson's fromJson on a null
         * string also yields null.
         */
        fun getInputDataFromIntent(intent: Intent?): RefuelingDetailsInputDataContainer? {
            if (intent == null) {
                return null
            }

            val gson = Gson()
            val refuelingDetailsInputDataContainerString = intent.getStringExtra("EXTRA_REFUELING_DETAILS_INPUT_DATA_CONTAINER_KEY")
            return gson.fromJson(refuelingDetailsInputDataContainerString, RefuelingDetailsInputDataContainer::class.java)
        }

        fun startRefuelingDetails(context: Context?, fragment: Fragment, refueling: RefuelingRecord?, machine: MachineWithPosition, refuelingDetailsActionType: RefuelingDetailsActionType) {
            val intent = Intent(context, RefuelingDetailsActivity::class.java)
            val data = RefuelingDetailsInputDataContainer(refueling, machine, refuelingDetailsActionType)
            putInputDataExtra(intent, data)
            // The result comes back to this fragment's onActivityResult under request code 9014.
            fragment.startActivityForResult(intent, 9014)
        }

        fun putInputDataExtra(data: Intent, input: RefuelingDetailsInputDataContainer?) {
            // A null container leaves the intent without the extra, so getInputDataFromIntent
            // later returns null.
            if (input == null) {
                return
            }

            val gson = Gson()
            val inputString = gson.toJson(input)
            data.putExtra("EXTRA_REFUELING_DETAILS_INPUT_DATA_CONTAINER_KEY", inputString)
        }
    }
}
