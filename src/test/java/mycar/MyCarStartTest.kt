package mycar

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
import standin.texts

/**
 * C1 from the program's start: splash, password login, the main menu's "My car" tile opens my car's tab activity on
 * the car tab, with the car of the user's settings and its last trip from the stand-in; C2: its trips tab.
 */
@RunWith(RobolectricTestRunner::class)
class MyCarStartTest {
    private var server: FleetServer? = null

    @After
    fun tearDown() { server?.stop() }

    /** Splash, password login, the main menu's "My car" tile: what it opens. */
    private fun openMyCar(): android.app.Activity = myCarFromStart().let { (standIn, myCar) -> server = standIn; myCar }

    @Test
    fun theMyCarTileOpensTheCarTabWithTheUsersCar() {
        val myCar = openMyCar()
        assertTrue(myCar is MyCarTabActivity)
        val lastTrip = idleUntil { myCar.findViewById<TextView>(ViewIds.lastTripText)?.takeIf { it.text.isNotEmpty() } }
        assertEquals("Last trip: Depot – Harbour", lastTrip.text.toString())
        assertEquals("Truck 1", myCar.findViewById<TextView>(ViewIds.machineNameText).text.toString())
        assertTrue(myCar.findViewById<TextView>(ViewIds.odometerText).text.startsWith("Odometer: 120"))
        assertTrue(server!!.requests().any { it.contains("GetLastTripsOverview") && it.contains("\"machineId\":1") })
    }

    /** C2 from the start: the trips tab lists the month's trips of the user's own car, picked from the cars driven; a row opens the trip. */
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

        // A row opens the trip in my car's trip details (C3).
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first { texts(it).contains("Depot") }
        row.findViewById<View>(ViewIds.list_module_item_layout).performClick()
        val opened = idleUntil { shadowOf(myCar).nextStartedActivityForResult }
        assertEquals(MyCarTripDetailsActivity::class.java.name, opened.intent.component!!.className)
        assertEquals(9001, TripState.getTripDetailsFromIntent(opened.intent)!!.trip.tripId)
    }
}
