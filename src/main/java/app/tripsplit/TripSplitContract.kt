/*
 * Passes split-screen input and the resulting trip between activities as Gson JSON strings in
 * intent extras. startEvviTor stores the input and starts EvviTorActivity for a result with
 * request code 10200. finishWithTrip stores the trip, sets result code 1 and finishes, and the
 * caller reads it back with getTrip. A null container or trip adds no extra, and reading a missing
 * extra gives null because Gson returns null for null JSON.
 */
package app.tripsplit

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.journal.entity.Trip
import com.tortevio.unified.mvvm.common.evvitor.EvviTorActivity
import com.google.gson.Gson

class TripSplitContract {
    companion object helper {
        /**
         * The writing and reading sides must use these same keys.
         */
        private const val extraInputData = "EXTRA_SPLIT_TRIP_INPUT_DATA_CONTAINER_KEY"
        private const val extraTrip = "EXTRA_SPLIT_TRIP_TRIP_KEY"

        fun putInputData(data: Intent, dataContainer: TripSplitInputDataContainer?) {
            if (dataContainer != null) {
                data.putExtra(extraInputData, Gson().toJson(dataContainer))
            }
        }

        fun putTrip(data: Intent, trip: Trip?) {
            if (trip != null) {
                data.putExtra(extraTrip, Gson().toJson(trip))
            }
        }

        fun getInputData(intent: Intent?): TripSplitInputDataContainer? {
            if (intent == null) return null
            return Gson().fromJson(intent.getStringExtra(extraInputData), TripSplitInputDataContainer::class.java)
        }

        fun startEvviTor(context: Context?, fragment: Fragment, dataContainer: TripSplitInputDataContainer?) {
            val intent = Intent(context, EvviTorActivity::class.java)
            putInputData(intent, dataContainer)
            // The calling fragment's onActivityResult has to match request code 10200 to pick up
            // the trip.
            fragment.startActivityForResult(intent, 10200)
        }

        internal fun finishWithTrip(activity: Activity, trip: Trip?) {
            val data = Intent()
            putTrip(data, trip)
            // Result code 1 is set even when trip is null, in which case getTrip returns null.
            activity.setResult(1, data)
            activity.finish()
        }

        fun getTrip(intent: Intent?): Trip? {
            if (intent == null) return null
            return Gson().fromJson(intent.getStringExtra(extraTrip), Trip::class.java)
        }
    }
}
