/*
 * Passes location data to and from LocationDetailsActivity as JSON strings in Intent extras. A
 * fragment starts the activity with startLocationDetails, which puts a LocationInputDataContainer
 * under the input key, and the activity reads it back with getInputDataContainer. The activity
 * ends through a finishWithResultCode method, which puts a LocationOutputDataContainer under the
 * output key, sets the result code and finishes. The fragment then decodes that container with
 * getOutputDataContainer. Each put is skipped for a null container, so each get must allow for a
 * missing extra.
 */
package app.location

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.tortevio.unified.mvvm.other.locations.locationdetails.LocationDetailsActivity
import com.google.gson.Gson

class LocationDetailsIntents {

    companion object {

        private const val EXTRA_LOCATION_DETAILS_INPUT_DATA_CONTAINER_KEY = "EXTRA_LOCATION_DETAILS_INPUT_DATA_CONTAINER_KEY"
        private const val EXTRA_LOCATION_DETAILS_OUTPUT_DATA_CONTAINER_KEY = "EXTRA_LOCATION_DETAILS_OUTPUT_DATA_CONTAINER_KEY"

        fun startLocationDetails(context: Context?, fragment: Fragment, dataContainer: LocationInputDataContainer?) {
            val intent = Intent(context, LocationDetailsActivity::class.java)
            putInputDataContainer(intent, dataContainer)
            // The result reaches the fragment's onActivityResult with request code 9017, so the
            // receiving code must check for that number.
            fragment.startActivityForResult(intent, 9017)
        }

        fun putInputDataContainer(data: Intent, dataContainer: LocationInputDataContainer?) {
            if(dataContainer != null) {
                data.putExtra(EXTRA_LOCATION_DETAILS_INPUT_DATA_CONTAINER_KEY,Gson().toJson(dataContainer))
            }
        }

        fun getInputDataContainer(data: Intent?) : LocationInputDataContainer? {
            if(data == null) {
                return null
            }
            val dataContainer = data.getStringExtra(EXTRA_LOCATION_DETAILS_INPUT_DATA_CONTAINER_KEY)
            // A missing extra gives a null string, and Gson returns null for it instead of
            // throwing.
            return Gson().fromJson(dataContainer, LocationInputDataContainer::class.java)
        }

        fun putOutputDataContainer(data: Intent, dataContainer: LocationOutputDataContainer?) {
            if(dataContainer != null) {
                data.putExtra(EXTRA_LOCATION_DETAILS_OUTPUT_DATA_CONTAINER_KEY,Gson().toJson(dataContainer))
            }
        }

        fun getOutputDataContainer(data: Intent?) : LocationOutputDataContainer? {
            if(data == null) {
                return null
            }
            val dataContainer = data.getStringExtra(EXTRA_LOCATION_DETAILS_OUTPUT_DATA_CONTAINER_KEY)
            return Gson().fromJson(dataContainer, LocationOutputDataContainer::class.java)
        }

        /**
         * The three finish methods differ only in the result code they set (12, 13 or 14), and the
         * caller tells the outcomes apart by that code.
         */
        fun finishWithResultCode12(activity: Activity, dataContainer: LocationOutputDataContainer) {
            val data = Intent()
            putOutputDataContainer(data, dataContainer)
            // The result has to be set before finish(), because the result is delivered to the
            // caller when the activity finishes.
            activity.setResult(12, data)
            activity.finish()
        }

        fun finishWithResultCode13(activity: Activity, dataContainer: LocationOutputDataContainer) {
            val data = Intent()
            putOutputDataContainer(data, dataContainer)
            activity.setResult(13, data)
            activity.finish()
        }

        fun finishWithResultCode14(activity: Activity, dataContainer: LocationOutputDataContainer) {
            val data = Intent()
            putOutputDataContainer(data, dataContainer)
            activity.setResult(14, data)
            activity.finish()
        }
    }
}
