package mycar

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.TaxZone
import app.passages.PassagesAdapter
import app.selectoption.SelectOptionViewHolder
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.mycarmodule.passagedetails.PassageDetailsFragment
import com.tortevio.unified.mvvm.mycarmodule.passageslist.PassagesListFragment
import com.tortevio.unified.mvvm.mycarmodule.passagezoneslist.PassageZonesListFragment
import com.tortevio.unified.mvvm.mycarmodule.tripdetails.MyCarTripDetailsActivity
import com.tortevio.vallevel.R
import standin.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import settingsother.rows
import standin.idleUntil
import stubs.server.FleetServer
import ui.details.DetailsViewHolder
import java.nio.file.Files
import java.nio.file.Paths

/**
 * From the start: the trips tab's trip opens in my car's trip details with its places and its tolls; the tolls
 * row opens the trip's passages from the server; the user adds one, picks its toll zone in the zone list and creates it,
 * and the list comes back with the server's new passage, taxed for that zone; the trip counts it.
 */
@RunWith(RobolectricTestRunner::class)
class MyCarTripTest {
    private var server: FleetServer? = null

    @After
    fun tearDown() { server?.stop() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun RecyclerView.row(position: Int): RecyclerView.ViewHolder {
        measure(0, 0); layout(0, 0, 1000, 2000)
        return findViewHolderForAdapterPosition(position)!!
    }

    private inline fun <reified T : Fragment> FragmentActivity.screen(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().single().also { assertTrue(it.isVisible) }

    @Test
    fun theTripShowsItsTollsAndAPassageAddedInThePickedZoneIsListed() {
        // The server counts the trip's two toll passages.
        val data = Files.createTempFile("my-car-trip", ".json")
        Files.writeString(data, Files.readString(Paths.get("stubs/server/fleet-data.json"))
            .replaceFirst("\"TripId\": 9001, \"MachineId\": 1,", "\"TripId\": 9001, \"MachineId\": 1, \"PrileViaPassageCount\": 2,"))
        val (standIn, myCar) = myCarFromStart(data.toString())
        server = standIn
        myCar.findViewById<View>(R.id.bottomNavigationMyCarTripsList).performClick()
        val trips = idleUntil { myCar.findViewById<RecyclerView>(ViewIds.recyclerView)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }
        idleUntil { rows(trips).firstOrNull { "Depot" in texts(it) } }.findViewById<View>(ViewIds.list_module_item_layout).performClick()
        val opened = idleUntil { shadowOf(myCar).nextStartedActivityForResult }
        val activity = Robolectric.buildActivity(MyCarTripDetailsActivity::class.java, opened.intent).setup().get()

        // The trip, and its tolls row with the server's count.
        val count = idleUntil { activity.findViewById<TextView>(R.id.txtPassagesCount)?.takeIf { it.isShown } }
        val shown = texts(activity.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Truck 1", "42.5 km", "1 h 0 min", "2")))
        val tolls = generateSequence(count as View) { it.parent as? View }.first { it.id == R.id.clickContainer }
        tolls.performClick()
        idle()
        val list = activity.screen<PassagesListFragment>()
        val rows = list.requireView().findViewById<RecyclerView>(ViewIds.passagesRecyclerView)
        idleUntil { rows.adapter?.itemCount?.takeIf { it == 2 } }
        assertEquals(listOf("Lilla Essingen", "Norrtull"), (rows.adapter as PassagesAdapter).passages.map { it.stationName })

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
        assertEquals("3", count.text.toString())
        assertTrue(standIn.requests().any { it.contains("AddPrileViaPassageForZone") && it.contains("\"tripId\":9001") })
    }
}
