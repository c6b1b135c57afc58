package mycar

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.ModuleListAdapter
import app.dashboard.ModuleViewHolder
import app.fleet2.MenuItem2
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.mycarmodule.MyCarTabActivity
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

/**
 * C1 from the program's start: splash, password login, the main menu's "My car" tile opens my car's tab activity on
 * the car tab, with the car of the user's settings and its last trip from the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class MyCarStartTest {
    private var server: FleetServer? = null

    @After
    fun tearDown() { server?.stop() }

    @Test
    fun theMyCarTileOpensTheCarTabWithTheUsersCar() {
        server = startLoginHost()
        val menu = logIn(follow(Robolectric.buildActivity(SplashActivity::class.java).setup().get()), "driver@example.test", "secret1")
        val grid = menu.findViewById<RecyclerView>(ViewIds.mainMenuRecyclerView)
        val position = idleUntil { (grid.adapter as ModuleListAdapter).moduleItems.indexOfFirst { it.moduleType == MenuItem2.myCar }.takeIf { it >= 0 } }
        grid.measure(0, 0); grid.layout(0, 0, 1000, 3000)
        val tile = grid.findViewHolderForAdapterPosition(position) as ModuleViewHolder
        assertEquals("My car", tile.titleView.text.toString())
        tile.container.performClick()

        val myCar = follow(menu)
        assertTrue(myCar is MyCarTabActivity)
        val lastTrip = idleUntil { myCar.findViewById<TextView>(ViewIds.lastTripText)?.takeIf { it.text.isNotEmpty() } }
        assertEquals("Last trip: Depot – Harbour", lastTrip.text.toString())
        assertEquals("Truck 1", myCar.findViewById<TextView>(ViewIds.machineNameText).text.toString())
        assertTrue(myCar.findViewById<TextView>(ViewIds.odometerText).text.startsWith("Odometer: 120"))
        assertTrue(server!!.requests().any { it.contains("GetLastTripsOverview") && it.contains("\"machineId\":1") })
    }
}
