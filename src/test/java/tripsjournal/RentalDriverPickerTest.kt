/*
 * Tests the rental-driver bottom sheet in two ways. The first shows the fragment on a bare
 * activity with two drivers built in the test, then checks the rows and the pick callback. The
 * second drives the app from the login host through the main menu to a vehicle's journal and opens
 * the sheet with the Drivers button. It then recreates the activity and checks that the restored
 * sheet still opens the touched driver's trips. Only the second test starts a server.
 */
package tripsjournal

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.json.GsonFactory
import app.model5.RentalSummary
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.managejournalmodule.rentaldriverslist.RentalDriversListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rentaldrivers.RentalDriverPickListener
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import app.fleet2.MenuItem2
import com.google.gson.JsonParser
import com.tortevio.unified.mvvm.common.rentaltripslist.RentalTripsListActivity
import com.tortevio.unified.mvvm.managejournalmodule.tripslist.ManageJournalTripsListActivity
import installation.startLoginHostWith
import org.junit.After
import org.junit.Assert.assertTrue
import standin.follow
import standin.idleUntil
import standin.openFromMainMenu
import standin.touch
import standin.viewWithText
import stubs.server.FleetServer

/** The journal's rental-driver picker: the sheet lists the period's drivers with their trip counts; a tap picks one and closes it. */
@RunWith(RobolectricTestRunner::class)
class RentalDriverPickerTest {
    /**
     * Stays null in the first test, so stop has nothing to shut down there.
     */
    private var server: FleetServer? = null

    @After fun stop() { server?.stop() }

    @Test
    fun theSheetListsDriversAndATapPicksOneAndClosesIt() {
        val gson = GsonFactory().create()
        val drivers = listOf(
            gson.fromJson("""{"Id":701,"Name":"Robin Renter","RentalTripsCount":3}""", RentalSummary::class.java),
            gson.fromJson("""{"Id":702,"Name":"Kim Keys","RentalTripsCount":12}""", RentalSummary::class.java))
        val picked = mutableListOf<String?>()
        // The listener records each picked driver's name; the test expects exactly one entry.
        val sheet = RentalDriversListFragment(drivers, object : RentalDriverPickListener {
            override fun onRentalDriverPicked(fragment: RentalDriversListFragment, driver: RentalSummary) { picked += driver.name }
        })
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        sheet.show(activity.supportFragmentManager, "drivers")
        // Idling the main looper commits the show transaction, so the sheet's view exists before
        // it is searched.
        shadowOf(Looper.getMainLooper()).idle()

        val list = sheet.requireView().findViewById<RecyclerView>(ViewIds.renreDorRecyclerView)
        // The list is measured and laid out by hand at 1080 by up to 1920 so that the RecyclerView
        // creates the row views that are read next.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 1920)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // Each row's name and details text joined by a space; the details must show the trip count
        // on its own.
        assertEquals(listOf("Robin Renter 3", "Kim Keys 12"), rows.map {
            it.findViewById<TextView>(ViewIds.rentalDriverName).text.toString() + " " + it.findViewById<TextView>(ViewIds.rentalDriverDetails).text
        })

        // Clicks the second row, Kim Keys.
        rows[1].findViewById<View>(ViewIds.rentalDriverContainer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Kim Keys"), picked)
        // After a pick, the sheet must be gone from the fragment manager.
        assertNull(activity.supportFragmentManager.findFragmentByTag("drivers"))
    }

    /** From the start: a vehicle's journal, its Drivers button; the sheet outlives a rotation and the driver touched opens their trips. */
    @Test
    fun theSheetOutlivesARotationAndTheDriverTouchedOpensTheirTrips() {
        // The lambda edits the server's JSON data: it adds one module detail to the first user and
        // a second rental driver on vehicle 1.
        server = startLoginHostWith("") { data ->
            data.getAsJsonArray("users")[0].asJsonObject.getAsJsonObject("userInfo").getAsJsonArray("ModuleDetails").add("ValleVel-RequiredIntention")
            // Kim Keys shares MachineId 1 with Truck 1, so the journal has more than the one
            // driver the list test sees, and the Drivers button has two to list.
            data.getAsJsonObject("records").getAsJsonArray("RentalDriver").add(JsonParser.parseString("""{"Id":702,"MachineId":1,"Name":"Kim Keys","RentalTripsCount":12}"""))
        }
        val trips = tapRow(openFromMainMenu(MenuItem2.manageJournal), "Truck 1") as ManageJournalTripsListActivity
        touch(idleUntil { viewWithText(trips.window.decorView, "Drivers") })
        // Waits until the sheet has a view, so it is attached before the recreate.
        idleUntil { trips.supportFragmentManager.fragments.filterIsInstance<RentalDriversListFragment>().singleOrNull()?.view }

        // recreate acts as the rotation: the old activity is destroyed and a new one is resumed.
        trips.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // trips now refers to the destroyed activity, so the resumed one is looked up through the
        // lifecycle registry.
        val rotated = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).filterIsInstance<ManageJournalTripsListActivity>().single()
        // The sheet is read from the new activity's fragment manager, so this passes only if it
        // was restored there.
        val sheet = idleUntil { rotated.supportFragmentManager.fragments.filterIsInstance<RentalDriversListFragment>().singleOrNull()?.view }
        touch(idleUntil { viewWithText(sheet, "Kim Keys") })
        assertTrue(follow(rotated) is RentalTripsListActivity)
        // The opened trips screen must request driver 702's trips, the id given to Kim Keys above.
        idleUntil { server!!.requests().firstOrNull { it.contains("GetTripsForDriver") && it.contains("\"driverId\":702") } }
    }
}
