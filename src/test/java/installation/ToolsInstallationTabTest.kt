package installation

import android.app.Activity
import android.widget.Button
import app.i18n.normalize
import com.tortevio.unified.mvvm.toolsinstallationmodule.registertool.RegisterToolActivity
import org.robolectric.shadows.ShadowDialog
import standin.startLoginHost
import standin.tap
import standin.touch
import standin.viewWithText
import stubs.server.FleetServer
import workorder.back
import workorder.editTexts
import workorder.opened
import workorder.rowOf
import workorder.shows
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MenuItem2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.mytoolsmodule.tooldetails.ToolDetailsActivity
import com.tortevio.unified.mvvm.toolsinstallationmodule.ToolsInstallationTabActivity
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import standin.idleUntil
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tools.ToolNavigator
import standin.openFromMainMenu
import standin.texts

/**
 * From the start, on the default data: the main menu's tool-installation tile opens the module on its scan tab.
 * A unit code entered on the scan screen is looked up with GetTelvoRoByCode: the code of a
 * unit on a tool opens that tool's details for installation, an unknown code says the unit is not found.
 * The units list tab shows GetIxtaRa's units still to set up, with their beacon ids and serial numbers, under a
 * beacon and a label header.
 * A tool registered on the unit of a scanned code (named, a category and a vehicle as its
 * home location picked) is that unit's tool when its code is scanned again.
 * A scanned replacement unit (L-4), put in place of the plate compactor's unit (L-3) from the
 * units overview, is the compactor's unit when its code is scanned again.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class ToolsInstallationTabTest {
    private lateinit var server: FleetServer

    @After fun stop() = server.stop()

    /** [code] typed into the scan tab's field, once a touch reached it, and sent with its proceed button. */
    private fun enter(tabs: Activity, code: String) {
        val field = tabs.findViewById<EditText>(ViewIds.manualInput)
        touch(field)
        field.setText(code)
        touch(tabs.findViewById<Button>(ViewIds.proceedButton))
    }

    @Test
    fun scannedCodeFindsItsUnitOrSaysItIsNotFound() {
        server = startLoginHost()
        val tabs = openFromMainMenu(MenuItem2.toolInstallation) as ToolsInstallationTabActivity
        enter(tabs, "L-3")
        val opened = idleUntil { shadowOf(tabs).nextStartedActivity }
        assertEquals(ToolDetailsActivity::class.java.name, opened.component!!.className)
        val input = ToolNavigator.getToolDetailsInput(opened)!!
        assertEquals(62 to MenuItem2.toolInstallation, input.toolId to input.moduleType)
        enter(tabs, "TAG-9")
        idleUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && normalize("tool_unit_not_found") in texts(it.window!!.decorView) } }
    }

    @Test
    fun unitListShowsTheUnitsToSetUp() {
        server = startLoginHost()
        val tabs = openFromMainMenu(MenuItem2.toolInstallation) as ToolsInstallationTabActivity
        tabs.findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId = R.id.bottomNavigationIxtaRaList
        tabs.supportFragmentManager.executePendingTransactions()
        idleUntil { (tabs.findViewById<RecyclerView>(ViewIds.ixtaRaRecyclerView)?.adapter?.itemCount ?: 0).takeIf { it > 0 } }
        val list = tabs.findViewById<RecyclerView>(ViewIds.ixtaRaRecyclerView)
        assertEquals(5, list.adapter!!.itemCount)
        list.measure(0, 0); list.layout(0, 0, 1080, 2400)
        val texts = texts(list)
        assertTrue(texts.toString(), texts.containsAll(listOf("A1", "B2", "L-2", "L-4")))
        assertEquals(false, "L-3" in texts)
    }

    @Test
    fun toolRegisteredOnAUnitIsItsToolAfterwards() {
        server = startLoginHost()
        val tabs = openFromMainMenu(MenuItem2.toolInstallation)
        enter(tabs, "L-2")
        val (_, form) = opened(tabs)
        val screen = form.get()
        assertTrue(screen is RegisterToolActivity)
        val name = idleUntil { viewWithText(screen.window.decorView, normalize("tool_description"))?.let { editTexts(rowOf(it)).singleOrNull() } }
        touch(name)
        name.setText("Rotary hammer")
        tap(screen, normalize("tool_no_category"))
        tap(screen, "Drills")
        tap(screen, normalize("tool_no_home_location"))
        val (request, homes) = opened(form)
        tap(homes.get(), "Truck 1")
        back(form, request, homes.get())
        shows(screen, "Truck 1")
        touch(formButtons(screen.window.decorView).single())
        idleUntil { screen.isFinishing.takeIf { it } }

        enter(tabs, "L-2")
        val (again, details) = opened(tabs)
        assertEquals(63, ToolNavigator.getToolDetailsInput(again)!!.toolId)
        listOf("Rotary hammer", "Drills", "Truck 1").forEach { shows(details.get(), it) }
    }

    @Test
    fun replacementUnitTakesTheToolOfTheUnitItReplaces() {
        server = startLoginHost()
        val tabs = openFromMainMenu(MenuItem2.toolInstallation)
        enter(tabs, "L-4")
        val replacement = shownAlert(server)
        touch(replacement.getButton(android.content.DialogInterface.BUTTON_POSITIVE))
        val (_, overview) = opened(tabs)
        tap(overview.get(), "L-3")
        touch(shownAlert(server, replacement).getButton(android.content.DialogInterface.BUTTON_POSITIVE))
        idleUntil { overview.get().isFinishing.takeIf { it } }

        enter(tabs, "L-4")
        val opened = idleUntil { shadowOf(tabs).nextStartedActivity }
        assertEquals(62, ToolNavigator.getToolDetailsInput(opened)!!.toolId)
    }
}
