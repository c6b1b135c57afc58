/*
 * Runs against the login host's default data. The first test follows the journal to-do from the
 * list to the provider screen and feeds that screen's result back to the tab. The second resolves
 * a to-do, then reopens My fleet through the same main-menu activity to see what is listed. The
 * third switches to the machines tab, opens its filter and expands each group in turn. Each test
 * instance starts its own host, which is stopped after it.
 */
package myfleet

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MenuItem2
import app.myfleetnavigation.MyFleetNavigation
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.myfleetmodule.ValraLioTabActivity
import com.tortevio.unified.mvvm.myfleetmodule.selectdrivingjournalprovider.SelectValleVelProviderActivity
import standin.texts
import org.junit.After
import app.i18n.normalize
import app.mapping.toStatusLabel
import app.fleet2.VehicleState
import app.fleet2.DeviceState
import app.mapping.operationalStatusText
import com.tortevio.vallevel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.idleUntil
import standin.startLoginHost
import standin.openFromMainMenu
import standin.follow
import standin.mainMenu
import standin.tap
import standin.tapTile
import standin.touch

/**
 * From the program's start: after the login the main menu's my-fleet tile opens the tab, whose to-dos tab (the
 * default) lists GetToDoList's to-dos (stubs/server/fleet-data.json); the unclear driving journal's
 * cell opens the provider choice for its machine, and when that screen answers 201 the to-do is resolved on
 * the server. A to-do resolved with its "Got it" is gone when My fleet is opened again; the machines tab's filter
 * offers in each group the fleet's values (GetManufacturers, GetModels, ...).
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class FleetTodosTest {
    /**
     * Started per test instance, so requests() only ever holds the current test's calls.
     */
    private val server = startLoginHost()

    @After fun stop() = server.stop()

    @Test
    fun todosAreListedAndTheJournalTodoIsResolved() {
        val tabs = openFromMainMenu(MenuItem2.valraLio)
        assertTrue(tabs is ValraLioTabActivity)
        val list = tabs.findViewById<RecyclerView>(ViewIds.valraLioTodosRecyclerView)
        // Only the RecyclerView's laid-out children are read, not every adapter item.
        fun cells() = (0 until list.childCount).map { list.getChildAt(it) }
        // "Incorrect refueling" appearing means GetToDoList has answered and the cells are bound.
        // takeIf turns false into null, so idleUntil keeps waiting.
        idleUntil { cells().any { "Incorrect refueling" in texts(it) }.takeIf { it } }

        // The header layout is the cell's clickable part, and clicking it starts the provider
        // choice for a result.
        cells().first { "No driving journal provider" in texts(it) }.findViewById<View>(ViewIds.headerLayout).performClick()
        val opened = shadowOf(tabs).nextStartedActivityForResult
        assertEquals(SelectValleVelProviderActivity::class.java.name, opened.intent.component!!.className)
        // The machine is read back with the same navigation helper that packs it into the intent.
        assertEquals(1, MyFleetNavigation.getMachine(opened.intent).machineId)

        // receiveResult hands the 201 result to the tab as the finished screen would, which must
        // lead to the to-do's resolution.
        shadowOf(tabs).receiveResult(opened.intent, 201, Intent())
        val resolve = idleUntil { server.requests().firstOrNull { it.contains(".asmx/ResolveToDo ") } }
        assertTrue(resolve, resolve.contains("\"toDoType\":10") && resolve.contains("\"machineId\":1"))
    }

    @Test
    fun aToDoResolvedLeavesTheList() {
        val menu = mainMenu()
        tapTile(menu, MenuItem2.valraLio)
        val tabs = follow(menu)
        // The button is found by the text that normalize gives for this key.
        tap(tabs, normalize("my_fleet_todo_resolve_button_got_it"))
        val resolve = idleUntil { server.requests().firstOrNull { it.contains(".asmx/ResolveToDo ") } }
        // The "Got it" tap resolves the type-7 to-do of machine 2.
        assertTrue(resolve, resolve.contains("\"toDoType\":7") && resolve.contains("\"machineId\":2"))

        // Back in the main menu, My fleet again: the server's to-dos, less the one resolved.
        tabs.onBackPressed()
        // The same menu activity is tapped again, so follow returns the next activity it started.
        tapTile(menu, MenuItem2.valraLio)
        val again = follow(menu)
        // Waits until a known to-do is shown, so the check below runs on a loaded list and not on
        // an empty screen.
        val shown = idleUntil { texts(again.window.decorView).takeIf { "Incorrect refueling" in it } }
        assertFalse(shown.toString(), "Low usage" in shown)
    }

    @Test
    fun theMachinesFilterOffersTheFleetsValues() {
        val tabs = openFromMainMenu(MenuItem2.valraLio)
        // Touching the bottom navigation item switches to the machines tab before its toolbar's
        // filter is used.
        touch(tabs.findViewById(R.id.bottomNavigationValraLioMachinesList))
        shadowOf(tabs).clickMenuItem(R.id.toolbar_button_filter)
        val filter = follow(tabs)
        val options = filter.findViewById<RecyclerView>(ViewIds.selectMutlipleOptionsListRecyclerView)
        // Returns null while no laid-out row contains the text yet.
        fun row(text: String) = (0 until options.childCount).map { options.getChildAt(it) }.firstOrNull { text in texts(it) }
        // Each pair is a group key, normalized to its heading, and the values the data must offer
        // in that group. The last two groups take their labels from the program's own mappers, so
        // the expected text matches what it renders.
        for ((group, values) in listOf("machine_manufacturer" to listOf("Volvo", "Ford"), "machine_model" to listOf("FH16", "Transit"),
            "machine_name" to listOf("Truck 1", "Van 2"), "fleet_manager" to listOf("Dana Driver", "Sam Mechanic"),
            "organisation" to listOf("Demo Haulage", "Harbour Logistics"), "machine_owner_company" to listOf("Nordic Leasing"),
            "machine_real_owner_company" to listOf("Harbour Logistics"),
            "machine_vehicle_status" to listOf(VehicleState.operational.toStatusLabel(), VehicleState.nonOperational.toStatusLabel()),
            "device_operational_status" to listOf(DeviceState.working.operationalStatusText, DeviceState.lostCommunication.operationalStatusText))) {
            // Waits for the group's row, then touches its sb view to expand it.
            touch(idleUntil { row(normalize(group)) }.findViewById(ViewIds.sb))
            // Every value of the group must be a row before the loop moves on.
            idleUntil { values.all { row(it) != null }.takeIf { it } }
            // Touching the same view again closes the group, keeping the list short for the next
            // group's rows.
            touch(row(normalize(group))!!.findViewById(ViewIds.sb))
        }
    }
}
