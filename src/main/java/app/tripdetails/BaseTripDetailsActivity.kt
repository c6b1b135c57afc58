/*
 * Shows a trip details fragment made by the subclass. Before showing it, the trip details input
 * from the launching intent is copied into the fragment's arguments, and that copy also moves the
 * input's trips list into shared TripNavigator state.
 */
package app.tripdetails

import android.os.Bundle
import app.base.FragmentContainerActivity
import com.tortevio.unified.mvvm.common.tripdetails.TripDetailsFragment

abstract class BaseTripDetailsActivity : FragmentContainerActivity() {

    abstract fun createFragment(): TripDetailsFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val createdFragment = createFragment()
        val fragment = createdFragment.apply {

            val input = with(TripState.TripNavigator) {

                getTripDetailsFromIntent(intent)
            }
            // With no input in the intent, the fragment keeps whatever arguments createFragment
            // gave it.
            if (input != null) {

                createdFragment.arguments = Bundle().apply {

                    with(TripState.TripNavigator) {

                        putTripDetailsInBundle(this@apply, input)
                    }
                }
            }
        }
        showFragment(fragment = fragment)
    }
}
