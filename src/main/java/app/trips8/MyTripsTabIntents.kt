/*
 * Writes and reads a Boolean intent extra that says whether to show the trips list; the value is
 * false when the extra is absent or the intent is null.
 */
package app.trips8

import android.content.Intent

class MyTripsTabIntents {
    companion object
    {
        fun shouldShowTripsList(data: Intent?) : Boolean{
            return data?.getBooleanExtra("EXTRA_MY_TRIPS_TAB_ACTIVITY_SHOULD_SHOW_TRIPS_LIST_KEY", false) ?: false
        }

        fun setShowTripsList(data:Intent, showTripsList: Boolean){
            data.putExtra("EXTRA_MY_TRIPS_TAB_ACTIVITY_SHOULD_SHOW_TRIPS_LIST_KEY", showTripsList)
        }
    }
}
