/*
 * Stores and reads trips-screen inputs on an Intent. The data container travels as a Gson JSON
 * string and the flow flag as a boolean, each under a fixed key shared by its put and get pair.
 */
package app.trips2

import android.content.Intent
import app.driver.trips.DriverTripsListInputDataContainer
import com.google.gson.Gson

class TripsIntentHelper {

    companion object {

        fun putTripsListInputDataContainer(data: Intent, tripsListInputDataContainer: DriverTripsListInputDataContainer) {
            data.putExtra("EXTRA_MY_CAR_TAB_ACTIVITY_TRIPS_LIST_DATA_CONTAINER_KEY", Gson().toJson(tripsListInputDataContainer))
        }

        fun putShouldShowMelreFenFlow(data: Intent, shouldShowMoveFlow: Boolean) {
            data.putExtra("EXTRA_MY_CAR_TAB_ACTIVITY_SHOULD_SHOW_MOVE_DEVICE_FLOW_KEY", shouldShowMoveFlow)
        }

        /**
         * Returns null for a null intent and false when the extra was never put.
         */
        fun getShouldShowMelreFenFlow(data: Intent?): Boolean? {
            return data?.getBooleanExtra("EXTRA_MY_CAR_TAB_ACTIVITY_SHOULD_SHOW_MOVE_DEVICE_FLOW_KEY", false)
        }

        fun getTripsListInputDataContainer(data: Intent?): DriverTripsListInputDataContainer? {
            if (data == null)
                return null

            // A missing extra gives a null string, for which Gson returns null.
            return Gson().fromJson(data.getStringExtra("EXTRA_MY_CAR_TAB_ACTIVITY_TRIPS_LIST_DATA_CONTAINER_KEY"), DriverTripsListInputDataContainer::class.java)
        }
    }
}
