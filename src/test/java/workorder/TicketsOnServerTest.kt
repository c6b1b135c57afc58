/*
 * Runs three view models against a FleetServer that is started and chosen as the session's server
 * before each test. The tests cover the ticket list grouped by customer, a new work log sent from
 * the details view model, and the map markers for a project's tickets. Each test checks both the
 * view model's result and that a logged request named the right method and project.
 */
package workorder

import standin.idleUntil
import standin.startLoginHost
import app.fleet2.WorkOrderStatus
import app.tableedit.EditTextItem
import app.ticket.ProjectSummary
import app.ticket.Ticket
import app.ticketlist.TicketListViewModel
import app.ticketmap.TicketMapViewModel
import app.workorder.ticketdetails.TicketDetailsViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.FleetServer
import standin.selectStandIn

/** Against the stand-in server: a project's tickets by status, and a work log added to a ticket, the project's tickets on the map. */
@RunWith(RobolectricTestRunner::class)
class TicketsOnServerTest {
    private lateinit var server: FleetServer

    @Before fun start() {
        server = startLoginHost()
        selectStandIn(server, "UC-1001")
    }

    @After fun stop() = server.stop()

    /**
     * idleUntil keeps going while the block yields null, so takeIf turns a Boolean check into a
     * wait.
     */
    private fun until(done: () -> Boolean) {
        idleUntil { done().takeIf { it } }
    }

    @Test
    fun aProjectsNewTicketsAreListedInGroups() {
        val list = TicketListViewModel()
        list.applyWorkOrderInput(WorkOrderInputDataContainer(WorkOrderStatus.newStatus, true, true, WorkOrderTicketActionType.accept))
        list.applyWorkOrderSettings(WorkOrderOverviewSettingsContainer(WorkOrderStatus.newStatus,
            ProjectSummary().apply { projectId = 31 }, TicketGroupBy.customer), true)
        list.reloadTickets()
        until { list.listState.value != null }
        val groups = list.listState.value!!.ticketsContainersList
        assertEquals(listOf("Harbour works"), groups.map { it.title })
        // Both tickets of project 31 sit in the one customer group, in this order.
        assertEquals(listOf(7001, 7002), groups.flatMap { g -> g.options.map { it.ticketId } })
        assertTrue(server.requests().any { it.contains("GetTicketsForProject") && it.contains("\"projectId\":31") })
    }

    @Test
    fun aNewWorkLogIsSentAndAddedToTheTicket() {
        val ticket = Ticket().apply { ticketId = 7001 }
        val log = TicketDetailsViewModel()
        log.setInitialState(WorkOrderTicketTripDetailsDataContainer(null, ticket, WorkOrderPageMode.add))
        // bindView fills errorEvents with the form's items, and the text fields are then taken by
        // position: index 2 for the distance and index 4 for the note.
        log.bindView()
        (log.errorEvents.value!![2] as EditTextItem).text = "12.5"
        (log.errorEvents.value!![4] as EditTextItem).text = "Cable pulled"
        log.onRefresh()
        until { log.ticketLiveData.value != null }
        // The text "12.5" comes back as the double 12.5 on the ticket's added work log.
        assertEquals(listOf(12.5), log.ticketLiveData.value!!.ticketWorks!!.map { it.distanceKm })
        assertTrue(server.requests().any { it.contains("CreateTicketWork") && it.contains("Cable pulled") })
    }

    @Test
    fun aProjectsTicketsWithCoordinatesBecomeMapMarkers() {
        val map = TicketMapViewModel()
        map.ticketFilterData.value = ProjectSummary().apply { projectId = 31 }
        // blockingGet waits on the calling thread until the Single emits, so no looper idling is
        // needed here.
        val markers = map.fetchItems(null).blockingGet()
        assertEquals(listOf(7001), markers.map { (it.tag as Ticket).ticketId })
        assertEquals(listOf(59.33, 18.06), listOf(markers[0].latitude, markers[0].longitude))
        assertTrue(server.requests().any { it.contains("GetMapTicketForProject") && it.contains("\"projectId\":31") })
    }
}
