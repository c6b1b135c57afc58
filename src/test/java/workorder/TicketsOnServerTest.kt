package workorder

import standin.idleUntil
import android.app.Application
import standin.startStandIn
import app.access.UserAccess
import app.access.UserAccessImpl
import app.api2.TicketsApi
import app.di.TicketsSummarizerFactory
import app.fleet2.WorkOrderStatus
import app.session.Session
import app.tableedit.EditTextItem
import app.ticket.ProjectSummary
import app.ticket.Ticket
import app.ticket.api.TicketApi
import app.ticket.api.TicketApiClient
import app.ticketlist.TicketListViewModel
import app.ticketmap.TicketMapViewModel
import app.tickets.TicketListLoader
import app.workorder.grouping.ByCustomerGrouper
import app.workorder.grouping.ByDateGrouper
import app.workorder.grouping.ByPriorityGrouper
import app.workorder.grouping.ByWeekGrouper
import app.workorder.ticketdetails.TicketDetailsViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ticketfilter.TicketFilter
import standin.standInService
import standin.standInSession
import stubs.server.FleetServer

/** W1, W8 and W9 against the stand-in server: a project's tickets by status, and a work log added to a ticket, the project's tickets on the map. */
@RunWith(RobolectricTestRunner::class)
class TicketsOnServerTest {
    private lateinit var server: FleetServer

    @Before fun start() {
        server = startStandIn()
        loadKoinModules(listOf(module {
                single<Session> { standInSession(get(), server, "UC-1001") }
                single<TicketsApi> { standInService(get(), server, TicketsApi::class.java) }
                factory<TicketApi> { TicketApiClient(get(), get()) }
                factory<UserAccess> { UserAccessImpl(get()) }
                factory { TicketListLoader(get(), get()) }
                factory { ByDateGrouper() }
                factory { ByWeekGrouper() }
                factory { ByPriorityGrouper() }
                factory { ByCustomerGrouper() }
                factory(definition = TicketsSummarizerFactory)
                factory { TicketFilter() }
            }))
    }

    @After fun stop() { server.stop(); stopKoin() }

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
        assertEquals(listOf(7001), groups.flatMap { g -> g.options.map { it.ticketId } })
        assertTrue(server.requests().any { it.contains("GetTicketsForProject") && it.contains("\"projectId\":31") })
    }

    @Test
    fun aNewWorkLogIsSentAndAddedToTheTicket() {
        val ticket = Ticket().apply { ticketId = 7001 }
        val log = TicketDetailsViewModel()
        log.setInitialState(WorkOrderTicketTripDetailsDataContainer(null, ticket, WorkOrderPageMode.add))
        log.bindView()
        (log.errorEvents.value!![2] as EditTextItem).text = "12.5"
        (log.errorEvents.value!![4] as EditTextItem).text = "Cable pulled"
        log.onRefresh()
        until { log.ticketLiveData.value != null }
        assertEquals(listOf(12.5), log.ticketLiveData.value!!.ticketWorks!!.map { it.distanceKm })
        assertTrue(server.requests().any { it.contains("CreateTicketWork") && it.contains("Cable pulled") })
    }

    @Test
    fun aProjectsTicketsWithCoordinatesBecomeMapMarkers() {
        val map = TicketMapViewModel()
        map.ticketFilterData.value = ProjectSummary().apply { projectId = 31 }
        val markers = map.fetchItems(null).blockingGet()
        assertEquals(listOf(7001), markers.map { (it.tag as Ticket).ticketId })
        assertEquals(listOf(59.33, 18.06), listOf(markers[0].latitude, markers[0].longitude))
        assertTrue(server.requests().any { it.contains("GetMapTicketForProject") && it.contains("\"projectId\":31") })
    }
}
