/*
 * Builds the machines list activity and waits for both server machines to be drawn as cards. It
 * reads each card's texts, checks the first page request, and follows a card to the details
 * activity it starts. The filter test opens the filter from the list fragment's menu callback and
 * builds that activity from the started intent. It ticks a manufacturer and hands the result back
 * to the list, then checks the reloaded request.
 */
package myfleet

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.i18n.normalize
import app.myfleetnavigation.MyFleetNavigation
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.myfleetmodule.myfleetmachinedetails.ValraLioMachineDetailsActivity
import com.tortevio.unified.mvvm.myfleetmodule.myfleetmachinesfilter.ValraLioMachinesFilterActivity
import com.tortevio.unified.mvvm.myfleetmodule.myfleetmachineslist.ValraLioMachinesListActivity
import com.tortevio.unified.mvvm.myfleetmodule.myfleetmachineslist.MyFleetMachinesListFragment
import com.tortevio.vallevel.R
import standin.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/**
 * On the machines list screen (the to-dos' drill-down and the tab's list): the fleet's machines come
 * from Fleet.asmx/GetMachines as cards with their tags; a card opens the machine details; the group filter's
 * choice reloads the list filtered by it.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class FleetMachinesListTest {
    /**
     * Machine 1 is new, with service status 5, operational status 1 and a driver; machine 2 has
     * inspection status 2 and service status 1. The second answer lists the two manufacturers the
     * filter offers.
     */
    private val backend = fleetBackend(""""Fleet.asmx/GetMachines":{"TotalCount":2,"Items":[
        {"MachineId":1,"Description":"Truck 1","RegistrationNumber":"ABC123","IsNew":true,"ServiceStatus":5,
         "DriverName":"Dana Driver","Device":{"OperationalStatus":1}},
        {"MachineId":2,"Description":"Van 2","InspectionStatus":2,"ServiceStatus":1}]}""",
        """"Manufacturer":[{"Manufacturer":"Volvo"},{"Manufacturer":"Scania"}]""")

    @After fun stop() = backend.stop()

    /**
     * Returns only the rows the RecyclerView has laid out, so an empty list means the answer has
     * not been drawn yet.
     */
    private fun rows(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(ViewIds.machinesRecyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun theFleetIsListedAndAMachineOpensItsDetails() {
        val screen = Robolectric.buildActivity(ValraLioMachinesListActivity::class.java).setup().get()
        backend.await { rows(screen).size == 2 }

        val truck = texts(rows(screen)[0])
        // The title joins description and registration number with a dash. Service status 5 must
        // read as overdue and operational status 1 as online.
        assertTrue(truck.toString(), truck.containsAll(listOf("Truck 1 - ABC123", "New", "Service overdue", "Online", "Dana Driver")))
        val van = texts(rows(screen)[1])
        // Inspection status 2 must read as soon, while service status 1 must not show Service
        // soon.
        assertTrue(van.toString(), "Inspection soon" in van && "Service soon" !in van)
        // The first page, with the operational and non-operational machines preselected.
        assertTrue(backend.sent("GetMachines").contains("\"offset\":0,\"limit\":30"))

        // Rows follow the server's order, so row 1 is Van 2, the machine with id 2.
        rows(screen)[1].performClick()
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(ValraLioMachineDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals(2, MyFleetNavigation.getValraLioMachineDetailsInput(opened)!!.machineId)
    }

    @Test
    fun aManufacturerChosenInTheFilterNarrowsTheList() {
        val screen = Robolectric.buildActivity(ValraLioMachinesListActivity::class.java).setup().get()
        backend.await { rows(screen).size == 2 }
        val list = screen.supportFragmentManager.fragments.filterIsInstance<MyFleetMachinesListFragment>().single()
        // The filter menu item starts the filter for a result, which is taken from the list's
        // shadow next.
        list.onOptionsItemSelected(RoboMenuItem(R.id.toolbar_button_filter))
        val opened = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ValraLioMachinesFilterActivity::class.java.name, opened.intent.component!!.className)

        // Built from the started intent, so it receives whatever the list passed.
        val filter = Robolectric.buildActivity(ValraLioMachinesFilterActivity::class.java, opened.intent).setup().get()
        val options = filter.findViewById<RecyclerView>(ViewIds.selectMutlipleOptionsListRecyclerView)
        fun row(text: String) = (0 until options.childCount).map { options.getChildAt(it) }.firstOrNull { text in texts(it) }
        // The group's label is matched through normalize, so the lookup follows the app's own text
        // for that key.
        val manufacturer = normalize("machine_manufacturer")
        backend.await { row(manufacturer) != null }
        // Clicking the sb view in the group's row makes its options appear, with Scania among
        // them, as the next wait expects.
        row(manufacturer)!!.findViewById<View>(ViewIds.sb).performClick()
        backend.await { row("Scania") != null }
        row("Scania")!!.performClick()
        filter.findViewById<View>(ViewIds.actionButton).performClick()
        assertTrue(filter.isFinishing)
        // 202 is the code this filter returns on apply.
        assertEquals(202, shadowOf(filter).resultCode)

        // Hands the filter's result back to the list, as the system does on return, which triggers
        // the filtered reload.
        shadowOf(screen).receiveResult(opened.intent, 202, shadowOf(filter).resultIntent)
        // Two GetMachines requests are expected: the first page and the filtered reload.
        backend.await { backend.server.requests().count { it.contains(".asmx/GetMachines ") } == 2 }
        val filtered = backend.server.requests().last { it.contains(".asmx/GetMachines ") }
        // Only Scania was ticked, so the request filters on it and Volvo is absent.
        assertTrue(filtered, filtered.contains("\"fieldValue\":\"Scania\"") && !filtered.contains("Volvo"))
    }
}
