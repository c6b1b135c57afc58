/*
 * Checks the work-order screens at three levels. The first test starts the host from
 * startLoginHost, opens the work-order tile from the main menu and waits for a known ticket text.
 * The second checks the overview view model's tabs and list state after a filter is set. The third
 * applies the grouping and summing helpers to a fixed reply parsed with Gson; it and the second
 * test need no host.
 */
package workorder

import app.fleet2.MenuItem2
import app.fleet2.WorkOrderStatus
import app.ticket.ProjectSummary
import app.ticket.Ticket
import app.workorder.grouping.ByCustomerGrouper
import app.workorder.grouping.ByPriorityGrouper
import app.workorder.grouping.SelectionUpdater
import app.workorder.grouping.TicketsSummarizer
import com.google.gson.Gson
import com.tortevio.unified.mvvm.workordermodule.WorkOrderTabActivity
import standin.texts
import standin.openFromMainMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.idleUntil
import standin.startLoginHost
import workorder2.WorkOrderViewMode
import workorders.WorkOrderViewModel

/**
 * From the program's start the main menu's work-order tile opens the tickets tab with the stand-in's tickets;
 * the overview's status tabs, tickets grouped by priority or customer, and a selected group's totals.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class WorkOrderTicketsTest {

    private val reply = """[
        {"TicketId":1,"Summary":"Pump","Priority":"40","ProjectName":"Harbour","TicketWorks":[{"TripSec":600,"WorkSec":3600,"DistanceKm":12.5}]},
        {"TicketId":2,"Summary":"Gate","Priority":"10","ProjectName":"Harbour","TicketWorks":[{"TripSec":300,"WorkSec":1200,"DistanceKm":3.0}]},
        {"TicketId":3,"Summary":"Roof","Priority":"40","ProjectName":"Quarry","TicketWorks":null}]"""

    /**
     * Parses the reply anew on each call, so flags set on one grouping's tickets never reach
     * another call's tickets.
     */
    private fun tickets(): List<Ticket> = Gson().fromJson(reply, Array<Ticket>::class.java).toList()

    @Test
    fun theMainMenusTileOpensTheTicketsTabWithTheServersTickets() {
        val server = startLoginHost()
        try {
            val tabs = openFromMainMenu(MenuItem2.workOrder)
            assertTrue(tabs.javaClass.name, tabs is WorkOrderTabActivity)
            // The block gives the texts once any contains "Replace light", else null; runCatching
            // keeps a failure of idleUntil as a result, so the assertion can report the screen
            // texts and the host's requests.
            val shown = runCatching { idleUntil(15) { texts(tabs.window.decorView).takeIf { t -> t.any { "Replace light" in it } } } }
            assertTrue("${texts(tabs.window.decorView)} ${server.requests()}", shown.isSuccess)
        } finally {
            // Stopped in finally, so a failed assertion still leaves no host running for later
            // tests.
            server.stop()
        }
    }

    @Test
    fun tabsCarryTheirStatusAndActionAndTheListKeepsTheFilter() {
        val overview = WorkOrderViewModel()
        val customer = ProjectSummary().apply { projectId = 4; projectName = "Harbour" }
        overview.updateFilter(customer, WorkOrderStatus.newAssignedToUser)
        overview.refreshTabs()

        // Each tab carries its input in anObject; the cast fails the test if it holds another
        // type.
        val inputs = overview.tabs.value!!.map { it.anObject as WorkOrderInputDataContainer }
        assertEquals(listOf(WorkOrderStatus.newAssignedToUser, WorkOrderStatus.assigned, WorkOrderStatus.completed), inputs.map { it.statusType })
        // The tabs come in this order, each status paired with its action: new with accept,
        // assigned with complete, completed with attest.
        assertEquals(listOf(WorkOrderTicketActionType.accept, WorkOrderTicketActionType.complete, WorkOrderTicketActionType.attest), inputs.map { it.actionButtonType })

        overview.showTicketsList()
        val settings = overview.listState.value!!
        assertEquals(WorkOrderViewMode.ticketsList, settings.workOrderSettingsType)
        assertEquals(WorkOrderStatus.newAssignedToUser, settings.ticketStatus)
        assertEquals(4, settings.ticketProject?.projectId)
    }

    @Test
    fun groupsFollowPriorityAndCustomerAndASelectedGroupIsSummed() {
        val byPriority = ByPriorityGrouper().groupByPriority(tickets())
        assertEquals(listOf(listOf(1, 3), listOf(2)), byPriority.map { group -> group.options.map { it.ticketId } })

        val byCustomer = ByCustomerGrouper().groupByCustomer(tickets())
        assertEquals(listOf("Harbour", "Quarry"), byCustomer.map { it.title })

        // Selecting the Harbour group flags tickets 1 and 2; the count below expects ticket 3, in
        // the unselected Quarry group, to be left out.
        SelectionUpdater().setContainerSelected(byCustomer[0], true)
        assertTrue(byCustomer[0].options.all { it.flagged })
        val summary = TicketsSummarizer().summarize(byCustomer)
        assertEquals(2, summary.ticketsCount)
        // Worked: trip 600 + 300 = 900, work 3600 + 1200 = 4800 and distance 12.5 + 3.0 = 15.5,
        // from tickets 1 and 2.
        assertEquals(900, summary.tripTime)
        assertEquals(4800, summary.spentTime)
        assertEquals(15.5, summary.distance!!, 0.001)
    }
}
