package startauthmenu

import android.app.Activity
import android.view.View
import app.fleet2.MenuItem2
import app.i18n.normalize
import app.mapoverlay.MachineMapViewModel
import com.tortevio.unified.mvvm.temperaturemodule.TemperatureTabActivity
import com.tortevio.unified.mvvm.temperaturemodule.temperaturemachinesmap.TemperatureMachinesMapFragment
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.follow
import standin.idleUntil
import standin.mainMenu
import standin.startLoginHost
import standin.tapTile
import standin.texts
import standin.touch
import standin.viewWithText
import stubs.server.FleetServer

/**
 * From the README's start on the stand-in's own data (stubs/server/fleet-data.json): the screens that read a page,
 * a single record or a list of their own (my fleet's machines, an expense and a per diem, driving behaviour's tabs,
 * the temperature map and list, the tool units, a machine's tickets and documents) show its records, with no error.
 */
// A tall screen, so that every row is laid out.
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class DefaultDataScreensTest {
    private val server: FleetServer = startLoginHost()

    @After fun stop() = server.stop()

    /** Waits until [screen] shows every text, then checks that no error dialog is shown. */
    private fun shows(screen: Activity, vararg text: String) {
        runCatching { idleUntil { texts(screen.window.decorView).takeIf { shown -> text.all { it in shown } } } }.onFailure {
            throw AssertionError("${screen.javaClass.simpleName} shows ${texts(screen.window.decorView)}, not all of ${text.toList()}", it)
        }
        val errors = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { texts(it.window!!.decorView) }.filter { normalize("error") in it }
        assertTrue(errors.toString(), errors.isEmpty())
    }

    private fun open(menu: Activity, module: MenuItem2): Activity {
        tapTile(menu, module)
        return follow(menu)
    }

    private fun touchText(screen: Activity, text: String): Activity {
        touch(idleUntil { viewWithText(screen.window.decorView, text) })
        return follow(screen).also { assertTrue("$text opens nothing", it !== screen) }
    }

    private fun touchId(screen: Activity, id: Int) = touch(screen.findViewById<View>(id))

    @Test
    fun eachScreenShowsTheDataFilesRecords() {
        val menu = mainMenu()

        val fleet = open(menu, MenuItem2.valraLio)
        touchId(fleet, R.id.bottomNavigationValraLioMachinesList)
        shows(fleet, "Truck 1 - ABC123", "Van 2 - XYZ789")

        val expenses = open(menu, MenuItem2.expenses)
        shows(touchText(expenses, "Per diem"), "Site visit Gothenburg")
        shows(touchText(expenses, "Toll"), "Customer visit")

        val behaviour = open(menu, MenuItem2.drivingBehaviour)
        for (tab in listOf("Total", "Acceleration", "Braking", "Cornering")) {
            touch(viewWithText(behaviour.window.decorView, tab)!!)
            shows(behaviour, "82", "2 of 9")
        }

        val temperature = open(menu, MenuItem2.temperature) as TemperatureTabActivity
        val map = temperature.supportFragmentManager.findFragmentById(R.id.containerLayout) as TemperatureMachinesMapFragment
        idleUntil { map.getViewModel<MachineMapViewModel>().allItems.takeIf { it.size == 2 } }
        touchId(temperature, R.id.bottomNavigationTemperatureOverview)
        shows(temperature, "Truck 1 - ABC123", "4.0C", "Van 2 - XYZ789", "-18.0C")

        val tools = open(menu, MenuItem2.toolInstallation)
        touchId(tools, R.id.bottomNavigationIxtaRaList)
        shows(tools, "A1", "B2", "L-2")

        val machines = open(menu, MenuItem2.machines)
        touchId(machines, R.id.bottomNavigationMachinesList)
        shows(touchText(machines, "Truck 1 - ABC123"), "Replace light", "Fix mirror", "Operator manual", "Insurance letter")
    }
}
