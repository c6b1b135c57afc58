/*
 * Checks the projects list that TripState opens from a details fragment, reusing
 * TripIntentionTest's Host activity. The server answers GetProjects with two projects. The list
 * shows a "no project" row before them, so three items are awaited and the reply's second project
 * is at position 2. Tapping that row, with no confirm button, must set the trip in the activity's
 * TripDetailsViewModel to id 6, "Tunnel".
 */
package settingsother

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.api2.TripsService
import app.errorhandling.ErrorHandler
import app.tripdetails.TripDetailsViewModel
import app.tripdetails.TripState
import app.trips.ReportApi
import app.trips.TripsApiGateway
import app.trips4.TripProjectFilter
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.other.tripprojectslist.TripProjectsListFragment
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.standInService

/** The projects list that trip details opens (TripState) shows the server's projects after "no project"; the tapped one goes to the trip. */
@RunWith(RobolectricTestRunner::class)
class TripProjectTest {

    private val backend = SettingsServer(
        """"Trips.asmx/GetProjects":[{"Id":5,"Name":"Bridge"},{"Id":6,"Name":"Tunnel"}]"""
    )

    @After
    fun stop() = backend.stop()

    @Test
    fun tappedProjectIsSetOnTheTrip() {
        val activity = Robolectric.buildActivity(TripIntentionTest.Host::class.java).setup().get()
        val details = Fragment()
        activity.showFragment(details)
        shadowOf(Looper.getMainLooper()).idle()
        // Opens the projects list over the empty details fragment, committed by the idle that
        // follows.
        TripState.openTripProjects(details, null)
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<TripProjectsListFragment>().single()
        val list = screen.requireView().findViewById<RecyclerView>(ViewIds.optionItemsListRecyclerView)
        // 3 = the "no project" row + the 2 projects in the reply.
        backend.await { list.adapter?.itemCount == 3 }
        // The list made one GetProjects request, not one per refresh.
        assertEquals(1, backend.sent("Trips.asmx/GetProjects").size)

        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // Position 2 is "Tunnel" (Id 6); the tap goes to the row's content layout, which carries
        // the click.
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.swipeableContentLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The view model is taken from the activity, so the tap must reach the trip shared through
        // the activity. The pair compares id and name together.
        assertEquals(6 to "Tunnel", activity.getViewModel<TripDetailsViewModel>().getTrip().value.let { it?.id to it?.name })
    }
}
