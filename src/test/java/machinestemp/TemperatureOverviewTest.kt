/*
 * Two tests on TemperatureTabActivity share one GetVehicleSensorOverview answer. In it, Reefer 1
 * has a position and a Cargo sensor with Status "3", while Reefer 2 has no position and Status
 * "1". The overview test selects the overview tab and reads its ViewPager pages through their
 * fragment tags. The map test reads MachineMapViewModel's items and calls onItemSelected itself,
 * as a marker tap would, then taps the overlay cell.
 */
package machinestemp

import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MachineWithPosition
import app.mapoverlay.MachineMapViewModel
import com.tortevio.unified.mvvm.temperaturemodule.temperaturemachinesmap.TemperatureMachinesMapFragment
import org.koin.androidx.viewmodel.ext.android.getViewModel
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.temperaturemodule.TemperatureTabActivity
import com.tortevio.unified.mvvm.temperaturemodule.temperaturemachinesoverview.TemperatureMachinesOverviewFragment
import com.tortevio.unified.mvvm.temperaturemodule.temperaturemachinedetails.TemperatureMachineDetailsActivity
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import temperature2.TemperatureNavigation
import standin.texts

/**
 * The temperature tab opens on its map, with a marker for each monitored vehicle that has a position; a
 * marker's overlay cell opens the vehicle's details.
 * The temperature tab's overview lists the monitored vehicles of GetVehicleSensorOverview with their
 * sensor readings, its Alarms page keeps those with a sensor beyond its limits, and a vehicle opens its
 * details.
 */
// A tall screen, so that every row of a page is laid out.
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class TemperatureOverviewTest {
    /**
     * Only Reefer 1, whose sensor has Status "3", is expected on the Alarms page; its reading
     * shows as "-12.0C ↑".
     */
    private val backend = PartBackend(""""Sensor.asmx/GetVehicleSensorOverview":[
        {"MachineId":55,"Description":"Reefer 1","PositionLat":59.91,"PositionLong":10.75,"Sensors":[{"SensorId":1,"Name":"T1","Description":"Cargo","Unit":"C",
         "FormattedValue":"-12.0","Status":"3"}]},
        {"MachineId":56,"Description":"Reefer 2","Sensors":[{"SensorId":2,"Name":"T1","Description":"Cargo","Unit":"C",
         "FormattedValue":"-18.0","Status":"1"}]}]""", "{}")

    @After fun stop() = backend.stop()

    @Test
    fun vehiclesAreListedFilteredAndOpened() {
        val tabs = Robolectric.buildActivity(TemperatureTabActivity::class.java).setup().get()
        tabs.findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId = R.id.bottomNavigationTemperatureOverview
        tabs.supportFragmentManager.executePendingTransactions()
        val overview = tabs.supportFragmentManager.fragments.single { it is TemperatureMachinesOverviewFragment }
        val pager = tabs.findViewById<ViewPager>(ViewIds.pager)
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<index>". A page not
        // created yet gives null, which the waits treat as not ready.
        fun page(index: Int) = overview.childFragmentManager.findFragmentByTag("android:switcher:${pager.id}:$index")?.view
        backend.await { page(0)?.let { "Reefer 2" in texts(it) } == true }
        val all = texts(page(0)!!)
        assertTrue(all.toString(), listOf("Reefer 1", "-12.0C \u2191").all { it in all })
        // The three tab titles are searched across the whole window, because they sit outside the
        // pages.
        assertTrue(listOf("ALL", "ALARMS", "NO DATA").all { it in texts(tabs.window.decorView) })

        // Page 1 is ALARMS; its list is filtered asynchronously, so the test waits until Reefer 2
        // has gone.
        pager.currentItem = 1
        backend.await { page(1)?.let { texts(it) }?.let { "Reefer 1" in it && "Reefer 2" !in it } == true }

        val alarms = page(1)!!.findViewById<RecyclerView>(ViewIds.temperatureMachinesList)
        // A single row remains, so position 0 is Reefer 1 and its click opens machine 55.
        assertEquals(1, alarms.adapter!!.itemCount)
        alarms.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(tabs).nextStartedActivity
        assertEquals(TemperatureMachineDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals(55, TemperatureNavigation.getTemperatureMachine(opened).machineId)
    }

    @Test
    fun aVehicleOnTheMapOpensItsDetails() {
        val tabs = Robolectric.buildActivity(TemperatureTabActivity::class.java).setup().get()
        // The tab activity opens on the map, so no bottom-navigation selection is needed here.
        val map = tabs.supportFragmentManager.findFragmentById(R.id.containerLayout) as TemperatureMachinesMapFragment
        val vehicles = map.getViewModel<MachineMapViewModel>()
        backend.await { vehicles.allItems.isNotEmpty() }
        // Reefer 2 has no position: no marker.
        assertEquals(listOf(55), vehicles.allItems.map { (it.tag as MachineWithPosition).machineId })

        // What the map does when the marker is tapped; then the overlay cell's tap.
        map.onItemSelected(vehicles.allItems.single())
        // Idling lets the overlay pager create its cell for the selected vehicle.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val pager = map.requireView().findViewById<ViewPager>(ViewIds.machinesMapOverlayViewPager)
        // Child 0 is the only cell, since only one vehicle has a position.
        pager.getChildAt(0).findViewById<android.view.View>(ViewIds.contentLayout).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val opened = shadowOf(tabs).nextStartedActivity
        assertEquals(TemperatureMachineDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals(55, TemperatureNavigation.getTemperatureMachine(opened).machineId)
    }
}
