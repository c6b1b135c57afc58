package machinestemp

import android.app.Activity
import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.fleet2.MenuItem2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.driverlightmodule.GarmeTiaTabActivity
import com.tortevio.unified.mvvm.drivingbehaviormodule.GalreRioTabActivity
import com.tortevio.unified.mvvm.machinesmodule.MachinesTabActivity
import com.tortevio.unified.mvvm.mainmenu.mainmenu.MainMenuActivity
import com.tortevio.unified.mvvm.temperaturemodule.TemperatureTabActivity
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.recyclerview.widget.RecyclerView
import app.sensors.TemperatureSensorsAdapter
import com.github.mikephil.charting.charts.LineChart
import standin.tap
import standin.touch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.follow
import standin.idleUntil
import stubs.server.FleetServer
import standin.texts
import standin.mainMenu
import standin.tapTile
import installation.startLoginHostWith

/**
 * The part's modules from the program's start: splash, password login as the stand-in's driver, the main menu, then
 * the module's tile and the module's first screen with what the stand-in answers; a monitored vehicle of the
 * temperature overview opens its details, whose graph draws the vehicle's readings.
 */
// A tall screen, so that every tile and row is laid out.
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class FromStartTest {
    private var server: FleetServer? = null

    @After fun tearDown() { server?.stop() }

    /** The main menu after the login, the stand-in answering its data file and [calls] (`{"<Service>.asmx/<Method>": d}`). */
    private fun mainMenu(calls: String): Activity {
        server = startLoginHostWith(calls.trim().removePrefix("{").removeSuffix("}"))
        val menu = mainMenu()
        assertTrue(menu is MainMenuActivity)
        return menu
    }

    /** Clicks the main menu's tile of [module] and follows to the screen it opens. */
    private fun openTile(menu: Activity, module: MenuItem2): Activity {
        tapTile(menu, module)
        return follow(menu)
    }

    private fun selectTab(tabs: Activity, item: Int) {
        tabs.findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId = item
        (tabs as AppCompatActivity).supportFragmentManager.executePendingTransactions()
    }

    private fun shows(screen: Activity, vararg text: String) =
        idleUntil { texts(screen.window.decorView).takeIf { shown -> text.all { it in shown } } }

    @Test
    fun machinesTileListsTheFleetsVehicles() {
        val tabs = openTile(mainMenu("""{"Machine.asmx/GetMachinesOverview":[
            {"MachineId":7,"Description":"Truck 7","RegistrationNumber":"AB123","Organization":"North"}]}"""), MenuItem2.machines)
        assertTrue(tabs is MachinesTabActivity)
        selectTab(tabs, R.id.bottomNavigationMachinesList)
        shows(tabs, "Truck 7 - AB123", "North")
    }

    @Test
    fun temperatureTileShowsTheMonitoredVehicles() {
        val tabs = openTile(mainMenu("""{"Sensor.asmx/GetVehicleSensorOverview":[{"MachineId":55,"Description":"Reefer 1",
            "Sensors":[{"SensorId":1,"Name":"T1","Description":"Cargo","Unit":"C","FormattedValue":"-12.0","Status":"3"}]}]}"""),
            MenuItem2.temperature)
        assertTrue(tabs is TemperatureTabActivity)
        selectTab(tabs, R.id.bottomNavigationTemperatureOverview)
        shows(tabs, "Reefer 1", "-12.0C \u2191")
    }

    @Test
    fun temperatureVehicleDetailsShowItsReadings() {
        val tabs = openTile(mainMenu("{}"), MenuItem2.temperature)
        touch(tabs.findViewById(R.id.bottomNavigationTemperatureOverview))
        tap(tabs, "Van 2 - XYZ789")
        val details = follow(tabs)
        val sensors = details.findViewById<RecyclerView>(ViewIds.machine_details_sensors)
        idleUntil { (sensors.adapter as TemperatureSensorsAdapter).sensors.singleOrNull()?.kpiList?.takeIf { it.size == 3 } }
        val graph = idleUntil { sensors.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<LineChart>(ViewIds.graphChart) }
        assertEquals(listOf(-18.5f, -18.0f, -17.5f), graph.data.dataSets[0].entries.map { it.y })
    }

    @Test
    fun drivingBehaviourTileShowsTheWeeksScore() {
        val tabs = openTile(mainMenu("""{"GalreRio.asmx/GetDailyGalreRio":{"Score":87,"RankIndex":3,"RankCount":12,
            "CurrentTrend":"0","LastPeriods":[{"Score":80},{"Score":90}]}}"""), MenuItem2.drivingBehaviour)
        assertTrue(tabs is GalreRioTabActivity)
        shows(tabs, "87", "3 of 12")
        // The session's vehicle (the profile's machine) is the one asked about.
        assertTrue(server!!.requests().any { it.contains("GetDailyGalreRio") && it.contains("\"machineId\":1,") })
    }

    @Test
    fun driverIdLightButtonListsThePoolVehiclesNearby() {
        val menu = mainMenu("{}")
        val application = RuntimeEnvironment.getApplication() as Application
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // No vehicle checked in: the main menu's driver-ID light button opens the tab.
        menu.findViewById<Button>(ViewIds.driverIdLightButton).performClick()
        val tabs = follow(menu)
        assertTrue(tabs.javaClass.name, tabs is GarmeTiaTabActivity)
        shadowOf(application.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 59.911; longitude = 10.750 })
        shows(tabs, "Pool car 21", "POL022")
        assertTrue(server!!.requests().any { it.contains("GetPoolVehicles") && it.contains("\"positionLatitude\":59.911") })
    }
}
