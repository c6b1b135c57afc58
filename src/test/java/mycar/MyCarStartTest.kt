package mycar

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.tortevio.unified.mvvm.mycarmodule.refuelinghistory.RefuelingHistoryActivity
import com.tortevio.vallevel.R
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.ModuleListAdapter
import app.dashboard.ModuleViewHolder
import app.fleet2.MenuItem2
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.mycarmodule.MyCarTabActivity
import com.tortevio.unified.mvvm.mycarmodule.tripdetails.MyCarTripDetailsActivity
import app.tripdetails.TripState
import org.robolectric.Shadows.shadowOf
import com.tortevio.unified.mvvm.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.follow
import standin.idleUntil
import standin.logIn
import standin.startLoginHost
import stubs.server.FleetServer
import standin.tap
import standin.texts

/**
 * From the program's start: splash, password login, the main menu's "My car" tile opens my car's tab activity on
 * the car tab (the car screen), with the car of the user's settings, its figures and last trip from the stand-in; it
 * switches to the user's second car and opens the car's refuelling history; its trips tab.
 */
@RunWith(RobolectricTestRunner::class)
class MyCarStartTest {
    private var server: FleetServer? = null

    @After
    fun tearDown() { server?.stop() }

    /** Splash, password login, the main menu's "My car" tile: what it opens. */
    private fun openMyCar(): android.app.Activity = myCarFromStart().let { (standIn, myCar) -> server = standIn; myCar }

    /** The car screen's vehicle name once [name] shows there. */
    private fun carShown(myCar: android.app.Activity, name: String): TextView =
        runCatching { idleUntil { myCar.findViewById<TextView>(ViewIds.vehicle_info_name_textView)?.takeIf { it.text.toString() == name } } }
            .getOrElse { throw AssertionError("no $name in ${texts(myCar.window.decorView)}", it) }

    @Test
    fun theMyCarTileOpensTheCarTabWithTheUsersCar() {
        val myCar = openMyCar()
        assertTrue(myCar is MyCarTabActivity)
        carShown(myCar, "ABC123, Truck 1")
        val shown = texts(myCar.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("42.5 km", "Today: 12.5 km")))
        assertTrue(shown.toString(), myCar.findViewById<TextView>(ViewIds.vehicle_info_odometer_value_textView).text.startsWith("120"))
        assertTrue(server!!.requests().any { it.contains("GetLastTripsOverview") && it.contains("\"machineId\":1") })
        assertTrue(server!!.requests().any { it.contains("GetVehicleInfo") && it.contains("\"machineId\":1") })
    }

    /** The car tab's distance panel: the work and private kilometres of the car's trips this year, from the server's records. */
    @Test
    fun theCarTabShowsTheDistancesOfTheCarsTripsThisYear() {
        val myCar = openMyCar()
        carShown(myCar, "ABC123, Truck 1")
        val work = runCatching { idleUntil { myCar.findViewById<TextView>(R.id.trips_distance_work_textView)?.takeIf { it.text.startsWith("37") } } }
            .getOrElse { throw AssertionError("distances ${texts(myCar.window.decorView)}", it) }
        assertTrue(work.text.toString(), work.text.contains("(2 "))
        val private = myCar.findViewById<TextView>(R.id.trips_distance_private_textView).text.toString()
        assertTrue(private, private.startsWith("6.2") && private.contains("(1 "))
    }

    /** The car switcher steps to the second of the user's cars (the cars driven this year). */
    @Test
    fun theCarTabSwitchesToTheUsersSecondCar() {
        val myCar = openMyCar()
        carShown(myCar, "ABC123, Truck 1")
        tap(myCar, "Next car")
        carShown(myCar, "XYZ789, Van 2")
        assertTrue(server!!.requests().any { it.contains("GetVehicleInfo") && it.contains("\"machineId\":2") })
        assertTrue(server!!.requests().any { it.contains("GetVehiclesDrivenForPeriod") })
    }

    /** From the car tab: the fuel panel opens the refuelling history of the car shown, where a refuelling is added. */
    @Test
    fun theFuelPanelOpensTheCarsRefuelingHistoryWhereOneIsAdded() {
        val myCar = openMyCar()
        carShown(myCar, "ABC123, Truck 1")
        tap(myCar, "Tap to show history")
        val history = follow(myCar)
        assertTrue(history is RefuelingHistoryActivity)
        idleUntil { history.findViewById<RecyclerView>(ViewIds.refuelingList)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }
        shadowOf(history).clickMenuItem(R.id.toolbar_button_add)
        val details = follow(history)
        val fields = idleUntil { details.findViewById<RecyclerView>(ViewIds.detailsRecyclerView)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }
        fields.measure(0, 0); fields.layout(0, 0, 1000, 4000)
        field(fields, "Amount").setText("40")
        field(fields, "Total cost").setText("800")
        field(fields, "Odometer").setText("121000")
        details.findViewById<Button>(ViewIds.actionButton).performClick()
        idleUntil { details.isFinishing.takeIf { it } }
        val add = server!!.requests().single { it.contains("Refueling.asmx/AddRefueling ") }
        assertTrue(add, add.contains("\"machineId\":1") && add.contains("\"liters\":40.0"))
    }

    /** From the car tab: the last trip panel opens that trip in my car's trip details. */
    @Test
    fun theLastTripPanelOpensTheTripsDetails() {
        val myCar = openMyCar()
        carShown(myCar, "ABC123, Truck 1")
        tap(myCar, "Show details")
        val opened = idleUntil { shadowOf(myCar).nextStartedActivityForResult }
        assertEquals(MyCarTripDetailsActivity::class.java.name, opened.intent.component!!.className)
        assertEquals(9001, TripState.getTripDetailsFromIntent(opened.intent)!!.trip.tripId)
    }

    /** From the start: the trips tab lists the month's trips of the user's own car, picked from the cars driven; a row opens the trip. */
    @Test
    fun theTripsTabListsTheTripsOfTheUsersCar() {
        val myCar = openMyCar()
        myCar.findViewById<View>(R.id.bottomNavigationMyCarTripsList).performClick()
        val rows = idleUntil { myCar.findViewById<RecyclerView>(ViewIds.recyclerView)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }
        rows.measure(0, 0); rows.layout(0, 0, 1000, 3000)
        val texts = (0 until rows.childCount).flatMap { texts(rows.getChildAt(it)) }
        assertTrue(texts.toString(), texts.contains("Depot") && texts.contains("Harbour"))
        assertTrue(server!!.requests().any { it.contains("GetVehiclesDrivenForPeriod") })
        assertTrue(server!!.requests().any { it.contains("GetTripsForMyCar") && it.contains("\"machineId\":1") })

        // A row opens the trip in my car's trip details.
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first { texts(it).contains("Depot") }
        row.findViewById<View>(ViewIds.list_module_item_layout).performClick()
        val opened = idleUntil { shadowOf(myCar).nextStartedActivityForResult }
        assertEquals(MyCarTripDetailsActivity::class.java.name, opened.intent.component!!.className)
        assertEquals(9001, TripState.getTripDetailsFromIntent(opened.intent)!!.trip.tripId)
    }
}
