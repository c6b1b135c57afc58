/*
 * Passes the location picker's input and output between screens as Gson JSON strings in Intent
 * extras, with one key for input and another for output. A caller runs launch, which encodes the
 * input into the intent and starts SelectLocationActivity from the fragment; the picker decodes it
 * with parseInput. When done, the picker calls returnResult, which encodes the output, sets it as
 * the activity result and finishes; the caller decodes it with parseOutput. Each put and parse
 * pair must share a key, or parsing yields null.
 */
package selectlocation

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.tortevio.unified.mvvm.common.selectlocation.SelectLocationActivity
import com.google.gson.Gson

class SelectLocationContract {
    companion object {
        /**
         * When fragment is null the intent is built but nothing is started; otherwise the result
         * comes back to that fragment's onActivityResult.
         */
        fun launch(
            context: Context,
            fragment: Fragment?,
            input: SelectLocationInputDataContainer?,
        ) {
            val activityIntent = Intent(context, SelectLocationActivity::class.java)
            putInput(activityIntent, input)
            // Request code of the location picker
            fragment?.startActivityForResult(activityIntent, 1000)
        }

        fun returnResult(activity: Activity, selectLocationOutputDataContainer: SelectLocationOutputDataContainer) {
            val resultIntent = Intent()
            putOutput(resultIntent, selectLocationOutputDataContainer)
            // Result code of a confirmed selection
            activity.setResult(2000, resultIntent)
            activity.finish()
        }

        fun parseInput(intent: Intent?): SelectLocationInputDataContainer? {
            intent ?: return null
            val dataContainerJson = intent.getStringExtra("EXTRA_SELECT_LOCATION_INPUT_DATA_CONTAINER_KEY")
            // A null intent or an absent extra both end as null, since Gson returns null for null
            // JSON.
            return Gson().fromJson(dataContainerJson, SelectLocationInputDataContainer::class.java)
        }

        fun parseOutput(intent: Intent?): SelectLocationOutputDataContainer? {
            intent ?: return null
            val dataContainerJson = intent.getStringExtra("EXTRA_SELECT_LOCATION_OUTPUT_DATA_CONTAINER_KEY")
            return Gson().fromJson(dataContainerJson, SelectLocationOutputDataContainer::class.java)
        }

        fun putInput(data: Intent, input: SelectLocationInputDataContainer?) {
            input?.let {
                val dataContainerJson = Gson().toJson(it)
                data.putExtra("EXTRA_SELECT_LOCATION_INPUT_DATA_CONTAINER_KEY", dataContainerJson)
            }
        }

        fun putOutput(data: Intent, output: SelectLocationOutputDataContainer?) {
            output?.let {
                val dataContainerJson = Gson().toJson(it)
                data.putExtra("EXTRA_SELECT_LOCATION_OUTPUT_DATA_CONTAINER_KEY", dataContainerJson)
            }
        }
    }
}
