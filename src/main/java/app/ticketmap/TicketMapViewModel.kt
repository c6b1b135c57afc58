/*
 * Supplies ticket markers to a map screen built on MapViewModel. The project and status in
 * ticketFilterData and ticketStatusData select which tickets fetchItems loads. Only tickets that
 * pass the coordinateAvailable filter are kept. That list is cached in tickets, and the search,
 * lookup and selection paths read from it. The filter-changing methods set the LiveData values
 * before calling requestLocation.
 */
package app.ticketmap

import android.location.Location
import androidx.lifecycle.MutableLiveData
import app.fleet2.WorkOrderStatus
import app.i18n.normalize
import app.mapoverlay2.MapViewModel
import app.map.MapDrawableItem
import app.mapping.toMarker
import app.ticket.Ticket
import app.ticket.ProjectSummary
import app.ticket.api.TicketApi
import app.util.SingleLiveEvent
import org.koin.core.component.inject
import workorder.WorkOrderSettingsDataContainer
import workorder2.WorkOrderViewMode
import ticketfilter.TicketFilter
import ticketfilter.TicketFilterType
import ticketfilter.TicketSearchField
import io.reactivex.Single

class TicketMapViewModel : MapViewModel() {
    private val machineService: TicketApi by inject()
    private val ticketFilter: TicketFilter by inject()

    //Output events
    private val selectedTicketEvent = SingleLiveEvent<Ticket>()
    private val mapStateEvent = SingleLiveEvent<WorkOrderSettingsDataContainer>()
    val ticketFilterData = MutableLiveData<ProjectSummary?>()
    val ticketStatusData = MutableLiveData<WorkOrderStatus?>()

    val selectedTicket: SingleLiveEvent<Ticket> get() = selectedTicketEvent  //Output event
    val mapState: SingleLiveEvent<WorkOrderSettingsDataContainer> get() = mapStateEvent

    /**
     * Replaced on each successful fetch; empty until then, so allItems and findItemByIndex find
     * nothing before the first fetch.
     */
    private var tickets = emptyList<Ticket>()
    private val defaultTicketStatus = WorkOrderStatus.newStatus

    override fun fetchItems(lastKnownLocation: Location?): Single<List<MapDrawableItem>> {
        val projectId: Int? = ticketFilterData.value?.projectId
        val status = ticketStatusData.value ?: defaultTicketStatus
        val newTicketsList = machineService.listTicketsByStatus(projectId, status)

        // The tickets list is overwritten inside the mapping step, so it changes only when the
        // request succeeds.
        return newTicketsList.flatMap { ticketList ->
            //Filter list
            tickets =
                ticketFilter.filterTickets(ticketList, TicketFilterType.coordinateAvailable)

            val markers = tickets.map {
                it.toMarker()
            }
            Single.just(markers)
        }
    }

    override fun setItems(mapDrawableItemsList: List<MapDrawableItem>) {
        //No implementation
    }

    /**
     * Only markers whose tag is a Ticket emit a selection; any other tag is ignored.
     */
    override fun showItem(mapDrawableItem: MapDrawableItem) {
        mapDrawableItem.tag.let { it as? Ticket }?.let {
            selectedTicketEvent.value = it
        }
    }

    override fun onError(error: Throwable) {
        //No implementation
    }

    override fun setLoading(loading: Boolean) = Unit

    override fun resetMapState() {
        super.resetMapState()

        ticketFilterData.value = null
        ticketStatusData.value = defaultTicketStatus
        // Clears the project, restores the default status, and puts the localized placeholder into
        // the search text.
        searchTextLiveData.value = "work_order_search_placeholder".normalize()
    }

    /**
     * Searches the cached tickets by searchKeyword in the description and summary fields only,
     * then rebuilds markers from the matches.
     */
    override val allItems: List<MapDrawableItem> get() {
        val keys = listOf(
                TicketSearchField.ticketDescription,
                TicketSearchField.summary
        )
        val matchedList = ticketFilter.searchTickets(tickets, searchKeyword, keys)
        return matchedList.map { it.toMarker() }
    }

    /**
     * The index is compared with ticketId, not with a list position; if several tickets share that
     * id, the last match is used.
     */
    override fun findItemByIndex(index: Int?): MapDrawableItem? {
        val ticket = tickets.findLast { it.ticketId == index }
        return if (ticket != null) ticket.toMarker() else null
    }

    /**
     * Emits the current status and project together with the tickets map view mode, so that
     * restoreMapState can bring them back later.
     */
    fun publishMapState() {
        mapStateEvent.value =
            WorkOrderSettingsDataContainer(WorkOrderViewMode.ticketsMap, ticketStatusData.value, ticketFilterData.value, null)
    }

    fun clearFilter() {
        ticketFilterData.value = null
        ticketStatusData.value = WorkOrderStatus.newStatus
        requestLocation()
    }

    fun selectTicket(ticket: Ticket) {
        publishOverlayContainer()
        requestLocation()
    }

    /**
     * A null container or a missing status falls back to the new status, and a missing project
     * clears the project filter.
     */
    fun restoreMapState(settings: WorkOrderSettingsDataContainer?) {
        //Set filter to actual tickets view
        ticketFilterData.value = settings?.ticketProject
        ticketStatusData.value = settings?.ticketStatus ?: WorkOrderStatus.newStatus

        requestLocation()
    }

    /**
     * A null status falls back to the default, but a null project is kept and removes the project
     * filter.
     */
    fun applyFilter(ticketProject: ProjectSummary?, ticketStatus: WorkOrderStatus?) {
        ticketFilterData.value = ticketProject
        ticketStatusData.value = ticketStatus ?: defaultTicketStatus
        requestLocation()
    }
}
