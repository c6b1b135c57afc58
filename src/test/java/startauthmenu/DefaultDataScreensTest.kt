package startauthmenu

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MenuItem2
import app.i18n.normalize
import app.mapoverlay.MachineMapViewModel
import com.tortevio.unified.ViewIds
import com.tortevio.unified.activities.DocumentsActivity
import com.tortevio.unified.activities.TimeFilingActivity
import com.tortevio.unified.mvvm.common.quickactionmenu.QuickActionMenuFragment
import com.tortevio.unified.mvvm.temperaturemodule.TemperatureTabActivity
import com.tortevio.unified.mvvm.temperaturemodule.temperaturemachinesmap.TemperatureMachinesMapFragment
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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
import tripsjournal.awaitShown

/**
 * From the README's start on the stand-in's own data (stubs/server/fleet-data.json, driver@example.test), by touches:
 * the screens that read a page, a single record or a list of their own (my fleet's machines, an expense and a per diem,
 * driving behaviour's tabs, the temperature map and list, the tool units, a machine's tickets and documents; the inbox,
 * the account's personal-data link, the invite screen's organisations, the devices to install and my tools) show its
 * records, the time-filing and documents tiles open their tabs, and no error shows nor is reported.
 */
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

    // A tall screen, so that every row is laid out.
    @Config(qualifiers = "w400dp-h2400dp")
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

    /** Touches the view of [screen] that shows [text] (its nearest clickable parent), once shown. */
    private fun touchRow(screen: Activity, text: String) {
        val view = idleUntil { viewWithText(screen.window.decorView, text)?.takeIf { it.isShown } }
        touch(generateSequence(view) { it.parent as? View }.first { it.isClickable })
    }

    /**
     * The main menu's quick-action button touched (the first login's coach marks over it each taken away by a touch,
     * the push tip after them by its OK), then the sheet's row [title]; what that opens.
     */
    private fun quickAction(menu: Activity, title: String): Activity {
        val sheet = idleUntil {
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { touch(viewWithText(it.window!!.decorView, i18n.normalize("alert_dialog_ok"))!!) }
                ?: touch(menu.findViewById(ViewIds.quickActionMenuButton))
            (menu as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<QuickActionMenuFragment>().firstOrNull()?.view
        }
        val row = idleUntil { viewWithText(sheet.findViewById<RecyclerView>(ViewIds.menuRecyclerView), title)?.takeIf { it.isShown } }
        touch(generateSequence(row) { it.parent as? View }.first { it.id == ViewIds.itemLayout })
        return follow(menu)
    }

    @Test
    fun eachScreenShowsTheDefaultDataAndTheTabbedTilesOpen() {
        val menu = mainMenu()
        awaitShown(server, quickAction(menu, "Notifications"), "Service due", "Tyre change")

        val account = quickAction(menu, "Settings")
        touchRow(account, "Dana Driver")
        touchRow(account, "Processing of personal data")
        touch((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE)) // read more
        val link = idleUntil { shadowOf(account.application).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW to "https://fleet.example/privacy.html", link.action to link.dataString)

        awaitShown(server, quickAction(menu, i18n.normalize("create_account_invite_user_title")), "Demo Haulage", "Harbour Logistics")

        tapTile(menu, MenuItem2.installation)
        touch(idleUntil { (ShadowDialog.getLatestDialog() as AlertDialog).listView.getChildAt(0) }) // the list
        awaitShown(server, follow(menu), "IMEI 3541", "SN:0042")

        tapTile(menu, MenuItem2.myTools)
        awaitShown(server, follow(menu), "Core drill", "Plate compactor")

        tapTile(menu, MenuItem2.timeFilling)
        val timeFiling = follow(menu) as TimeFilingActivity
        assertTrue(timeFiling.tabHost.currentView.findViewById<View>(R.id.list_view_customers).isShown)
        tapTile(menu, MenuItem2.documents)
        awaitShown(server, follow(menu) as DocumentsActivity, "Operator manual")

        assertEquals(emptyList<String>(), ShadowDialog.getShownDialogs().flatMap { standin.texts(it.window!!.decorView) }
            .filter { it == i18n.normalize("server_error") || it == i18n.normalize("error") })
        assertEquals(emptyList<String>(), server.requests().filter { "WriteActionLogEntry" in it }) // no error reported
    }
}
