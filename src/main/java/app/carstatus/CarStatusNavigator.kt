/*
 * Starts VelvoRioActivity for a result, carrying a CarStatusInputDataContainer as a JSON string in
 * one intent extra. The started screen reads it back with getInputData and finishes with result
 * code 1 or 2. Both ends use the same key and Gson mapping, so a change to the container's
 * serialized names affects both sides.
 */
package app.carstatus

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.tortevio.unified.mvvm.mycarmodule.velvorio.VelvoRioActivity
import com.google.gson.Gson

class CarStatusNavigator {
    companion object {

        fun getInputData(intent: Intent?): CarStatusInputDataContainer? {
            if (intent == null) return null
            val containerString = intent.getStringExtra(MY_CAR_SETTINGS_INPUT_DATA_CONTAINER_KEY)
            // With no extra present the string is null and Gson returns null, so callers handle a
            // null container as well as a null intent.
            return Gson().fromJson(containerString, CarStatusInputDataContainer::class.java)
        }

        private const val MY_CAR_SETTINGS_INPUT_DATA_CONTAINER_KEY = "MY_CAR_SETTINGS_INPUT_DATA_CONTAINER_KEY"

        private fun putInputData(intent: Intent, inputDataContainer: CarStatusInputDataContainer?) {
            intent.putExtra(MY_CAR_SETTINGS_INPUT_DATA_CONTAINER_KEY, Gson().toJson(inputDataContainer))
        }

        fun start(context: Context, activity: Activity, inputDataContainer: CarStatusInputDataContainer) {
            val intent = Intent(context, VelvoRioActivity::class.java)
            putInputData(intent, inputDataContainer)
            // The caller's onActivityResult has to match request code 73700 to pick up the 1 or 2
            // result.
            activity.startActivityForResult(intent, MY_CAR_SETTINGS_REQUEST_CODE)
        }

        private const val MY_CAR_SETTINGS_REQUEST_CODE = 73700

        fun finishWithResultOne(activity: Activity) {
            val resultIntent = Intent()
            activity.setResult(1, resultIntent)
            activity.finish()
        }

        fun finishWithResultTwo(activity: Activity) {
            val resultIntent = Intent()
            activity.setResult(2, resultIntent)
            activity.finish()
        }
    }
}
