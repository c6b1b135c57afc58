/*
 * Robolectric tests drive the machines module's screens end to end against a PartBackend whose
 * server answers each web-service call with the JSON given for it. Each test builds the tab
 * activity, switches the bottom navigation, commits the pending fragment transaction and polls
 * with backend.await until the asynchronously loaded rows are bound before clicking them. An
 * activity the app starts is read from the starting activity's shadow and built again from that
 * intent, so the next screen runs on exactly the extras the app passed. The backend is stopped
 * after every test.
 */
package machinestemp

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.machinesmodule.MachinesTabActivity
import com.tortevio.unified.mvvm.machinesmodule.machinedetails.MachineDetailsActivity
import com.tortevio.unified.mvvm.machinesmodule.machineslist.MachinesListFragment
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.workordermodule.workorderticketdetails.WorkOrderTicketDetailsActivity
import machine.navigation.MachineNavigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.texts

/**
 * From the machines tab: its list tab shows GetMachinesOverview's vehicles; a vehicle opens its
 * details, which show GetMachineInfo's vehicle with the machine's ongoing and completed tickets
 * (GetTicketsForMachine) and documents (GetDocItemsForSpecific); a ticket opens read-only in the work orders. A
 * vehicle's map button shows it on the map tab (GetMachineMapOverview's vehicles with a position), whose
 * overlay cell opens the details.
 */
// A tall screen, so that every row of the details is laid out.
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class MachinesTest {
    /**
     * Machine 9 in the map overview has no position, so only machines 7 and 8 can get overlay
     * cells, which is why the map test waits for a pager count of 2. The DocItem record for file 4
     * is what the document download returns, and the first test reads its Content back through the
     * viewer's URI.
     */
    private val backend = PartBackend(""""Machine.asmx/GetMachinesOverview":[
        {"MachineId":7,"Description":"Truck 7","RegistrationNumber":"AB123","Organization":"North"},
        {"MachineId":8,"Description":"Van 8","Organization":"South"}],
        "Machine.asmx/GetMachineMapOverview":[{"MachineId":7,"Description":"Truck 7","PositionLat":59.91,"PositionLong":10.75},
         {"MachineId":8,"Description":"Van 8","PositionLat":59.95,"PositionLong":10.70},{"MachineId":9,"Description":"No fix"}],
        "Machine.asmx/GetMachineInfo":{"MachineId":7,"Description":"Truck 7","Organization":"North","EngineHours":1250.5},
        "Tickets.asmx/GetTicketsForMachine":[{"TicketId":31,"Summary":"Brake check","Status":"50"},
         {"TicketId":32,"Summary":"Oil change","Status":"80"},{"TicketId":33,"Summary":"Archived job","Status":"90"}],
        "Docs.asmx/GetDocItemsForSpecific":[{"FileId":4,"FileName":"manual.pdf","FileDescription":"Owner's manual"}]""",
        "{}", records = """"DocItem":[{"FileId":4,"Content":"Owner's manual text"}]""")

    /**
     * Stops both the server and Koin's global context, so each test starts with its own server and
     * its own wiring.
     */
    @After fun stop() = backend.stop()

    @Test
    fun vehiclesAreListedAndAVehicleShowsItsDetails() {
        val tabs = Robolectric.buildActivity(MachinesTabActivity::class.java).setup().get()
        tabs.findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId = R.id.bottomNavigationMachinesList
        // Setting selectedItemId only queues the fragment swap; committing it here lets
        // findFragmentById return MachinesListFragment instead of the tab's previous fragment.
        tabs.supportFragmentManager.executePendingTransactions()
        val list = tabs.supportFragmentManager.findFragmentById(R.id.containerLayout) as MachinesListFragment
        // Van 8 is the last row of the overview answer, so its text means the whole answer is
        // bound. Truck 7's title joins description and registration, as "Truck 7 - AB123".
        backend.await { "Van 8" in texts(list.requireView()) }
        assertTrue(texts(list.requireView()).toString(), texts(list.requireView()).containsAll(listOf("Truck 7 - AB123", "North", "South")))

        val rows = list.requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
        // Position 0 is Truck 7. Clicking its holder layout starts MachineDetailsActivity, and
        // parsing that intent with MachineNavigator checks that machine id 7 travels in it.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(ViewIds.machines_list_machine_holder_layout).performClick()
        val opened = shadowOf(tabs).nextStartedActivity
        assertEquals(MachineDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals(7, MachineNavigator.parseMachine(opened)?.machineId)

        // The details screen loads the machine parsed from the captured intent. Its info, tickets
        // and documents arrive separately, so the wait names text from both the tickets and the
        // documents.
        val details = Robolectric.buildActivity(MachineDetailsActivity::class.java, opened).setup().get()
        backend.await { texts(details.window.decorView).containsAll(listOf("manual.pdf", "Brake check", "Oil change")) }
        val shown = texts(details.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Truck 7", "North", "1250.5", "Brake check", "Oil change", "Owner's manual")))
        // The ongoing section lists the assigned ticket before the history's completed one; an archived ticket is in neither.
        assertTrue(shown.indexOf("Brake check") < shown.indexOf("Oil change"))
        assertTrue("Archived job" !in shown)
        // sent() uses single, which throws on zero or on several matches, so this also checks that
        // GetMachineInfo is requested exactly once, with machineId 7 in its body.
        assertTrue(backend.sent("GetMachineInfo").contains("\"machineId\":7"))

        val table = details.findViewById<RecyclerView>(ViewIds.detailsRecyclerView)
        // Only rows with a bound view holder can be searched; the tall screen qualifier keeps the
        // ticket row laid out so first finds it.
        val ticketRow = (0 until table.adapter!!.itemCount).mapNotNull { table.findViewHolderForAdapterPosition(it)?.itemView }
            .first { "Brake check" in texts(it) }
        ticketRow.performClick()
        // Idling the main looper runs any work the click posted before the started activity is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val ticket: Intent = shadowOf(details).nextStartedActivity
        assertEquals(WorkOrderTicketDetailsActivity::class.java.name, ticket.component!!.className)

        // A document is downloaded by its file id and handed to a viewer.
        standin.forgetFileProviderRoots()
        (0 until table.adapter!!.itemCount).mapNotNull { table.findViewHolderForAdapterPosition(it)?.itemView }
            .first { "manual.pdf" in texts(it) }.performClick()
        backend.await { shadowOf(details).peekNextStartedActivity() != null }
        val viewer = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        // Reading the viewer's URI through the content resolver shows that the file handed over
        // holds file 4's record, "Owner's manual text".
        assertEquals("Owner's manual text", details.contentResolver.openInputStream(viewer.data!!)!!.reader().readText())
    }

    @Test
    fun aVehicleIsShownOnTheMapAndOpenedFromIt() {
        val tabs = Robolectric.buildActivity(MachinesTabActivity::class.java).setup().get()
        tabs.findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId = R.id.bottomNavigationMachinesList
        tabs.supportFragmentManager.executePendingTransactions()
        val list = tabs.supportFragmentManager.findFragmentById(R.id.containerLayout) as MachinesListFragment
        backend.await { "Van 8" in texts(list.requireView()) }
        val rows = list.requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
        // Position 1 is Van 8. Its button switches to the map tab instead of starting an activity,
        // so the looper is idled and the transaction committed before the container's fragment is
        // read.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(ViewIds.machines_list_machine_holder_button).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        tabs.supportFragmentManager.executePendingTransactions()
        val map = tabs.supportFragmentManager.findFragmentById(R.id.containerLayout)!!
        val pager = map.requireView().findViewById<ViewPager>(ViewIds.machinesMapOverlayViewPager)
        // The map opens on the vehicle: its overlay cell comes first, the other vehicle with a position after it.
        backend.await { (pager.adapter?.count ?: 0) == 2 && pager.childCount > 0 }
        // The cell is picked by its text rather than by child index.
        val cell = (0 until pager.childCount).map { pager.getChildAt(it) }.first { "Van 8" in texts(it) }
        cell.findViewById<android.view.View>(ViewIds.contentLayout).performClick()
        val opened = shadowOf(tabs).nextStartedActivity
        assertEquals(MachineDetailsActivity::class.java.name, opened.component!!.className)
        // Id 8 shows that the cell opened the vehicle whose button opened the map, not Truck 7.
        assertEquals(8, MachineNavigator.parseMachine(opened)?.machineId)
    }
}
