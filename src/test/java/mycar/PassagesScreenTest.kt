package mycar

import standin.idleUntil
import android.os.Bundle
import android.os.Looper
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.base.FragmentContainerActivity
import app.di.TripCategory
import app.fleet2.TaxZone
import app.journal.entity.Trip
import app.json.GsonFactory
import app.passages.PassagesAdapter
import app.passages.PassagesListInputContainer
import app.selectoption.SelectOptionViewHolder
import app.tripdetails.PassageRouter
import app.tripdetails.TripDetailsViewModel2
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.mycarmodule.passagedetails.PassageDetailsFragment
import com.tortevio.unified.mvvm.mycarmodule.passageslist.PassagesListFragment
import com.tortevio.unified.mvvm.mycarmodule.passagezoneslist.PassageZonesListFragment
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import stubs.server.FleetServer
import ui.details.DetailsViewHolder

/**
 * C4: a trip's toll passages as trip details opens them (PassageRouter.openPassages): the list shows the
 * trip's passages from the server; the user adds one, picks its toll zone in the zone list (C4's zone picker)
 * and creates it, and the list comes back with the server's new passage, taxed for that zone; the trip counts it.
 */
@RunWith(RobolectricTestRunner::class)
class PassagesScreenTest {
    /** A plain container with the trip details activity's toolbar theme and the trip's view model, as TripDetailsFragment makes it. */
    class Host : FragmentContainerActivity() {
        val trip: TripDetailsViewModel2 by viewModel { parametersOf(TripCategory.myCar) }

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    private lateinit var server: FleetServer

    @Before
    fun start() {
        server = MyCarServer.selected()
    }

    @After
    fun stop() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun RecyclerView.row(position: Int): RecyclerView.ViewHolder {
        measure(0, 0); layout(0, 0, 1000, 2000)
        return findViewHolderForAdapterPosition(position)!!
    }

    private inline fun <reified T : Fragment> Host.screen(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().single().also { assertTrue(it.isVisible) }

    @Test
    fun passageAddedInThePickedZoneIsListed() {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        val tripDetails = Fragment()
        activity.trip.passageCount.value = 0
        activity.showFragment(tripDetails)
        idle()
        val trip = GsonFactory().create().fromJson(
            """{"TripId":9001,"StartTime":"/Date(1735718400000)/","EndTime":"/Date(1735722000000)/"}""", Trip::class.java)
        PassageRouter.openPassages(tripDetails, PassagesListInputContainer(trip, true))
        idle()
        val list = activity.screen<PassagesListFragment>()
        val rows = list.requireView().findViewById<RecyclerView>(ViewIds.passagesRecyclerView)
        idleUntil { rows.adapter?.itemCount?.takeIf { it == 2 } }
        assertEquals(2, activity.trip.passageCount.value)

        // The toolbar's add button opens a new passage; its toll zone row opens the zone list.
        list.onOptionsItemSelected(RoboMenuItem(R.id.toolbar_button_add))
        idle()
        val details = activity.screen<PassageDetailsFragment>()
        val form = details.requireView().findViewById<RecyclerView>(ViewIds.detailsRecyclerView)
        (form.row(0) as DetailsViewHolder).rootLayout.performClick()
        idle()
        val zones = activity.screen<PassageZonesListFragment>()
        val options = zones.requireView().findViewById<RecyclerView>(ViewIds.optionItemsListRecyclerView)
        (options.row(2) as SelectOptionViewHolder).swipeableContentLayout.performClick()
        idle()

        // The zone list closes and the form shows the picked zone; create sends it for the trip.
        activity.screen<PassageDetailsFragment>()
        assertEquals("Gothenburg", (form.row(0) as DetailsViewHolder).valueView.text.toString())
        details.requireView().findViewById<Button>(ViewIds.secondaryActionButton).performClick()
        idleUntil { rows.adapter?.itemCount?.takeIf { it == 3 } }
        activity.screen<PassagesListFragment>()
        val added = (rows.adapter as PassagesAdapter).passages.last()
        assertEquals(TaxZone.gothenborg, added.zone)
        assertEquals(22.0, added.taxSum!!, 0.0)
        assertEquals(3, activity.trip.passageCount.value)
        assertTrue(server.requests().any { it.contains("AddPrileViaPassageForZone") && it.contains("\"tripId\":9001") })
    }
}
