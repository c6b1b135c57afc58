/*
 * Stores a DriverTripsListInputDataContainer in a fragment's arguments as Gson JSON under one
 * fixed key and parses it back from a Bundle.
 */
package app.trips7

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.driver.trips.DriverTripsListInputDataContainer
import com.google.gson.Gson

class TripsListArguments {
    companion object {

        private const val EXTRA_TRIPS_LIST_INPUT_DATA_CONTAINER_KEY = "EXTRA_TRIPS_LIST_INPUT_DATA_CONTAINER_KEY"

        fun putInputData(
            fragment: Fragment,
            inputData: DriverTripsListInputDataContainer?
        ) {
            // Existing arguments are reused so other entries remain. A null inputData leaves any
            // earlier value under the key in place.
            val arguments = fragment.arguments ?: Bundle()
            inputData?.let { arguments.putString(EXTRA_TRIPS_LIST_INPUT_DATA_CONTAINER_KEY, Gson().toJson(inputData)) }
            fragment.arguments = arguments
        }

        fun fromBundle(bundle: Bundle?): DriverTripsListInputDataContainer? {
            // Returns null when the bundle is null or the key is absent.
            val json = bundle?.getString(EXTRA_TRIPS_LIST_INPUT_DATA_CONTAINER_KEY) ?: return null
            return Gson().fromJson(json, DriverTripsListInputDataContainer::class.java)
        }
    }
}
