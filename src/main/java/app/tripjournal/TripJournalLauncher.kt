/*
 * Starts the trip journal activity from a fragment and passes its input as Gson JSON in one string
 * extra, which getInputData decodes back; put and get must use the same key.
 */
package app.tripjournal

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.tortevio.unified.mvvm.mycarmodule.selsatix.SelsaTixActivity
import com.google.gson.Gson

class TripJournalLauncher {
    companion object {
        fun startSelsaTix(
            context: Context,
            fragment: Fragment,
            inputData: TripJournalInputDataContainer?
        ) {
            val intent = Intent(context, SelsaTixActivity::class.java)
            putInputData(intent, inputData)
            fragment.startActivity(intent)
        }

        fun finishActivity(activity: Activity) {
            activity.finish()
        }

        private fun putInputData(intent: Intent, inputData: TripJournalInputDataContainer?) {
            // A null input writes no extra, so the started screen reads null.
            inputData?.let {
                intent.putExtra(
                    "EXTRA_TRIPS_SUMMARY_INPUT_DATA_CONTAINER_KEY",
                    Gson().toJson(inputData)
                )
            }
        }

        fun getInputData(intent: Intent?): TripJournalInputDataContainer? {
            // A null intent returns null. An intent without the extra also gives null, since Gson
            // returns null for a null JSON string.
            return intent?.let {
                return Gson().fromJson(
                    intent.getStringExtra("EXTRA_TRIPS_SUMMARY_INPUT_DATA_CONTAINER_KEY"),
                    TripJournalInputDataContainer::class.java
                )
            } ?: kotlin.run { return null }
        }
    }
}
