/*
 * Walks the vehicle-control module from the main menu. The tile's activity shows the overview
 * fragment, a tapped row starts the matching list activity, the bottom navigation swaps the
 * container's fragment, and a rotated services screen keeps a single services fragment. JUnit
 * builds a new instance for each test, so each test gets its own server from the field initializer
 * and stops it afterwards.
 */
package vehiclecontrol

import android.os.Looper
import app.fleet2.MenuItem2
import app.i18n.normalize
import app.machines3.VisitType
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.vehiclecontrolmodule.VehicleControlTabActivity
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolcalendar.VehicleControlCalendarFragment
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontroloverview.VehicleControlOverviewFragment
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolbooking.VehicleControlBookingActivity
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolservice.VehicleControlServiceActivity
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolservice.VehicleControlServiceFragment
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
import standin.openFromMainMenu
import standin.idleUntil
import standin.startLoginHost
import standin.tap
import standin.touch
import standin.viewWithText

/**
 * From the program's start: after the login the main menu's vehicle-control tile opens the module's tab
 * activity on the overview, whose rows come from the stand-in (stubs/server/fleet-data.json); a tapped booking row
 * opens the bookings; the calendar tab swaps in the calendar.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class TabTest {
    private val server = startLoginHost()

    @After fun stop() = server.stop()

    @Test
    fun theTabOpensOnTheOverviewAndARowOpensItsList() {
        val activity = openFromMainMenu(MenuItem2.vehicleControl) as VehicleControlTabActivity
        val overview = activity.supportFragmentManager.findFragmentById(R.id.containerLayout) as VehicleControlOverviewFragment
        // idleUntil keeps running while the block yields null, so takeIf turns the count check
        // into a wait for exactly three overview rows.
        idleUntil { (overview.adapter.itemCount == 3).takeIf { it } }
        assertEquals(listOf(VisitType.booking, VisitType.service, VisitType.inspection), overview.viewModel.overviewItems.value!!.map { it.type })

        // A tap on the row outside its warnings carries no payload.
        tap(activity, normalize("booking"))
        // Waits until the tap has started an activity and returns its intent.
        val opened = idleUntil { shadowOf(activity).nextStartedActivity }
        assertEquals(VehicleControlBookingActivity::class.java.name, opened.component?.className)

        activity.findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId = R.id.bottomNavigationVehicleControlCalendar
        // The selection only takes effect once the main looper runs the fragment change; without
        // the idle, the container would still hold the overview.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.containerLayout) is VehicleControlCalendarFragment)
    }

    @Test
    fun theServicesListOpenedFromTheOverviewIsShownOnceAfterARotation() {
        val activity = openFromMainMenu(MenuItem2.vehicleControl) as VehicleControlTabActivity
        // The row is touched only once its text is shown, so the touch reaches a laid-out view.
        touch(idleUntil { viewWithText(activity.window.decorView, normalize("service"))?.takeIf { it.isShown } })
        val opened = idleUntil { shadowOf(activity).nextStartedActivity }
        assertEquals(VehicleControlServiceActivity::class.java.name, opened.component?.className)
        // The service screen is built from the very intent the overview started, as the system
        // would build it.
        val services = Robolectric.buildActivity(VehicleControlServiceActivity::class.java, opened).setup()
        // Waiting for exactly one GetServices request fixes the count before the rotation.
        idleUntil { server.requests().count { it.contains("GetServices") }.takeIf { it == 1 } }

        services.recreate() // a rotation
        shadowOf(Looper.getMainLooper()).idle()
        // A count of two after recreate would mean the screen added a second services fragment
        // beside the restored one.
        assertEquals(1, services.get().supportFragmentManager.fragments.count { it is VehicleControlServiceFragment })
    }
}
