/*
 * Checks the trip intentions list that TripState opens from a details fragment. The server's data
 * file answers GetIntentions with two entries. The Host activity shows an empty Fragment as the
 * details screen. TripState opens the list over it, and the test waits until the adapter holds
 * both intentions and exactly one request was sent. Tapping the second row and then the action
 * button leaves "Delivery" as the list's view model intention. JUnit builds a new test instance
 * for each test, so each test gets its own backend.
 */
package settingsother

import android.os.Bundle
import android.os.Looper
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.api2.TripsService
import app.base.FragmentContainerActivity
import app.trips4.TripIntentionFilter
import app.errorhandling.ErrorHandler
import app.tripdetails.TripState
import app.trips.ReportApi
import app.trips.TripsApiGateway
import com.tortevio.unified.ViewIds
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.other.tripintentionslist.TripIntentionsListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.standInService
import trip.intention.ui.IntentionViewHolder

/** The intentions list that trip details opens (TripState) shows the server's intentions; the picked one goes to the trip. */
@RunWith(RobolectricTestRunner::class)
class TripIntentionTest {

    /** The trip details activity (BaseTripDetailsActivity) is still pending: a plain container, with its toolbar theme, in its place. */
    class Host : FragmentContainerActivity() {
        /**
         * The theme is set before super.onCreate, so any views the base onCreate makes use it.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    /**
     * Built with the test instance, so the server runs and is selected before the test method
     * starts.
     */
    private val backend = SettingsServer(
        """"Trips.asmx/GetIntentions":[{"Intention":"Customer visit"},{"Intention":"Delivery"}]"""
    )

    /**
     * Stops the server and Koin after each test.
     */
    @After
    fun stop() = backend.stop()

    @Test
    fun pickedIntentionIsSetOnTheTrip() {
        // setup() runs the activity through create, start and resume.
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        val details = Fragment()
        activity.showFragment(details)
        // Idles the main looper so the fragment transaction commits before TripState uses the
        // fragment.
        shadowOf(Looper.getMainLooper()).idle()
        TripState.openTripIntentions(details, null)
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if the list was opened no times or more than once.
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<TripIntentionsListFragment>().single()
        val list = screen.requireView().findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW)
        // Two items, one for each intention in the reply; await waits up to 10 s.
        backend.await { list.adapter?.itemCount == 2 }
        // sent matches the call followed by a space or "?", so the list loaded once.
        assertEquals(1, backend.sent("Trips.asmx/GetIntentions").size)

        // Unspecified measure specs, then a fixed layout, so that view holders exist for the
        // positions asked below; position 1 is "Delivery", second in the reply.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        (list.findViewHolderForAdapterPosition(1) as IntentionViewHolder).container.performClick()
        screen.requireView().findViewById<Button>(ViewIds.ACTION_BUTTON).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Delivery", screen.intentionViewModel.getIntention().value)
    }
}
