/*
 * Robolectric tests of the driver-ID light tab, GarmeTiaTabActivity, against a PartBackend that
 * serves three pool vehicles. Each test grants fine location, builds the tab, idles the main
 * looper, and simulates a GPS fix at 59.911, 10.750. It then checks that the GetPoolVehicles
 * request carries that latitude. backend.await polls until the reply shows, and backend.sent
 * returns a method's request body for checking. Check-in runs from a list row or a map overlay
 * cell, through an AlertDialog, to a started GarmeTiaSettingsActivity, which the first test builds
 * from that same Intent to press its check-in button.
 */
package machinestemp

import android.Manifest
import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.fleet2.MachineWithPosition
import app.i18n.normalize
import app.model4.UserInfo2
import app.session.Session
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.driverlightmodule.GarmeTiaTabActivity
import com.tortevio.unified.mvvm.driverlightmodule.driverlightsettings.GarmeTiaSettingsActivity
import com.tortevio.unified.mvvm.driverlightmodule.machineslist.DriverLightMachinesListFragment
import com.tortevio.unified.mvvm.driverlightmodule.machinesmap.DriverLightMachinesMapFragment
import com.tortevio.vallevel.R
import driver.machines.map.MachinesMapViewModel
import driverlight.ui.DriverLightNavigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.texts
import standin.touch

/**
 * The driver-ID light tab lists the pool vehicles available near the device (GetPoolVehicles with
 * its position), nearest first; checking in to a vehicle without a driver asks for confirmation and opens
 * the check-in settings with that vehicle, whose check-in sets the user as its driver
 * (SetAsDriverForPoolVehicle) and closes the screen with the assigned result. On the map tab, a vehicle's marker
 * shows its overlay cell, whose tap asks to check in the same way.
 */
@RunWith(RobolectricTestRunner::class)
class DriverLightTest {
    /**
     * Busy van has AvailableForSelection false and no position, so it is left out of both the list
     * and the map. Both shown vans carry DriverId -1, and checking in to them goes through the
     * confirmation dialog.
     */
    private val backend = PartBackend("", "{}", """"PoolVehicle":[
        {"MachineId":21,"Description":"Far van","RegistrationNumber":"FAR1","AvailableForSelection":true,
         "PositionLat":59.90,"PositionLong":10.90,"DriverId":-1},
        {"MachineId":22,"Description":"Near van","RegistrationNumber":"NEAR2","AvailableForSelection":true,
         "PositionLat":59.911,"PositionLong":10.751,"DriverId":-1},
        {"MachineId":23,"Description":"Busy van","RegistrationNumber":"BUSY3","AvailableForSelection":false}]""")

    @After fun stop() = backend.stop()

    @Test
    fun aNearbyVehicleIsPickedAndCheckedInTo() {
        val application = RuntimeEnvironment.getApplication() as Application
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val tabs = Robolectric.buildActivity(GarmeTiaTabActivity::class.java).setup().get()
        val list = tabs.supportFragmentManager.findFragmentById(R.id.containerLayout) as DriverLightMachinesListFragment
        // Lets the fragment's pending main-looper work finish before the location arrives.
        shadowOf(Looper.getMainLooper()).idle()
        // The device is at Oslo's centre.
        val locationManager = application.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 59.911; longitude = 10.750 })
        // Far van sorts last, so once it shows, both rows are in.
        backend.await { "Far van" in texts(list.requireView()) }
        // 59.911 is the simulated latitude, so the request was built from the fix.
        assertTrue(backend.sent("GetPoolVehicles").contains("\"positionLatitude\":59.911"))
        val rows = list.requireView().findViewById<RecyclerView>(ViewIds.machinesRecyclerView)
        // Only the vehicles available for selection, nearest first.
        assertEquals(2, rows.adapter!!.itemCount)
        // Position 0 holds the nearest vehicle: Near van is about 56 m from the fix (0.001 degrees
        // of longitude), against roughly 8 km for Far van (0.011 degrees of latitude, 0.15 of
        // longitude).
        val first = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(texts(first).toString(), "NEAR2" in texts(first))

        // The row's check-in area, not the row itself, starts check-in, and the dialog's positive
        // button confirms it.
        first.findViewById<android.view.View>(ViewIds.checkInContainer).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the work queued by the confirmation before the started Intent is read;
        // nextStartedActivity consumes it.
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(tabs).nextStartedActivity
        assertEquals(GarmeTiaSettingsActivity::class.java.name, opened.component!!.className)
        // DriverLightNavigator reads the vehicle back out of the Intent, so this checks that the
        // settings screen gets Near van, 22.
        assertEquals(22, DriverLightNavigator.getPoolVehicle(opened)!!.machineId)

        // Built from the captured Intent, as a real launch would deliver it.
        val settings = Robolectric.buildActivity(GarmeTiaSettingsActivity::class.java, opened).setup().get()
        val checkIn = settings.findViewById<Button>(ViewIds.checkInButton)
        // Checked as shown, not merely present, because performClick would also work on a hidden
        // button.
        assertTrue(checkIn.isShown)
        checkIn.performClick()
        // Waiting for the screen to finish also gives the SetAsDriverForPoolVehicle request time
        // to be sent before it is read below.
        backend.await { settings.isFinishing }
        assertEquals(2000, shadowOf(settings).resultCode)
        val sent = backend.sent("SetAsDriverForPoolVehicle")
        // Checked in until checked out by hand (manual = 0).
        assertTrue(sent, sent.contains("\"machineId\":22") && sent.contains("\"automaticallyDriverLogoutType\":0"))
    }

    @Test
    fun aVehicleOnTheMapIsPickedToCheckIn() {
        val application = RuntimeEnvironment.getApplication() as Application
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The login reply gives the user the map (the tab then has its map page).
        KoinJavaComponent.get<Session>(Session::class.java).setLoginInfo(Gson().fromJson("{}", UserInfo2::class.java))
        val tabs = Robolectric.buildActivity(GarmeTiaTabActivity::class.java).setup().get()
        // Switching the bottom navigation only queues the fragment transaction;
        // executePendingTransactions puts the map fragment in the container before it is looked
        // up.
        tabs.findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId = R.id.bottomNavigationGarmeTiaMachinesMap
        tabs.supportFragmentManager.executePendingTransactions()
        val map = tabs.supportFragmentManager.findFragmentById(R.id.containerLayout) as DriverLightMachinesMapFragment
        shadowOf(Looper.getMainLooper()).idle()
        val locationManager = application.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 59.911; longitude = 10.750 })
        // Fetched from the fragment through Koin, so it is the same view model instance that the
        // fragment fills.
        val vehicles = map.getViewModel<MachinesMapViewModel>()
        // Two items, because Busy van is left off the map just as it is left off the list.
        backend.await { vehicles.allItems.size == 2 }
        assertTrue(backend.sent("GetPoolVehicles").contains("\"positionLatitude\":59.911"))

        // What the map does when the vehicle's marker is tapped.
        map.onItemSelected(vehicles.allItems.first { (it.tag as MachineWithPosition).machineId == 22 })
        shadowOf(Looper.getMainLooper()).idle()
        val pager = map.requireView().findViewById<ViewPager>(ViewIds.machinesMapOverlayViewPager)
        // The cell is found by Near van's registration rather than by its index among the pager's
        // children.
        val cell = (0 until pager.childCount).map { pager.getChildAt(it) }.first { "NEAR2" in texts(it) }
        // The cell's content layout takes the tap and leads to the same confirmation as a list
        // row's check-in area.
        cell.findViewById<android.view.View>(ViewIds.contentLayout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(tabs).nextStartedActivity
        assertEquals(GarmeTiaSettingsActivity::class.java.name, opened.component!!.className)
        assertEquals(22, DriverLightNavigator.getPoolVehicle(opened)!!.machineId)
    }

    @Test
    fun aVehicleTappedInTheListIsShownOnTheMap() {
        val application = RuntimeEnvironment.getApplication() as Application
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The login reply gives the user the map (the tab then has its map page).
        KoinJavaComponent.get<Session>(Session::class.java).setLoginInfo(Gson().fromJson("{}", UserInfo2::class.java))
        val tabs = Robolectric.buildActivity(GarmeTiaTabActivity::class.java).setup().get()
        val list = tabs.supportFragmentManager.findFragmentById(R.id.containerLayout) as DriverLightMachinesListFragment
        shadowOf(Looper.getMainLooper()).idle()
        val locationManager = application.getSystemService(LocationManager::class.java)
        // Kept so that the same fix can be sent again after the map fragment replaces the list.
        val oslo = Location(LocationManager.GPS_PROVIDER).apply { latitude = 59.911; longitude = 10.750 }
        shadowOf(locationManager).simulateLocation(oslo)
        backend.await { "NEAR2" in texts(list.requireView()) }
        val rows = list.requireView().findViewById<RecyclerView>(ViewIds.machinesRecyclerView)

        // The row's own button, not its check-in area: the tab switches to the map with that vehicle.
        touch(rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(ViewIds.infoButton))
        assertEquals(R.id.bottomNavigationGarmeTiaMachinesMap, tabs.findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId)
        val map = tabs.supportFragmentManager.findFragmentById(R.id.containerLayout) as DriverLightMachinesMapFragment
        // The fix is sent again for the newly created map fragment.
        shadowOf(locationManager).simulateLocation(oslo)
        // The map's status bar tells when its vehicles have come.
        val status = map.requireView().findViewById<TextView>(ViewIds.statusTextView)
        // Compared with startsWith on the normalized key, so whatever follows it in the status is
        // not checked.
        backend.await { status.text.startsWith("downloaded_status".normalize()) }
        val pager = map.requireView().findViewById<ViewPager>(ViewIds.machinesMapOverlayViewPager)
        assertTrue("no vehicle shown on the map", pager.isShown)
        // The page in view is the picked vehicle's.
        val page = (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.left == pager.scrollX }
        assertTrue(texts(page).toString(), "NEAR2" in texts(page))
    }
}
