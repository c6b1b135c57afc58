/*
 * Narrows a ticket list in one of two ways: by a status or coordinate category, or by a
 * case-insensitive keyword match in chosen text fields. filterTickets sends each TicketFilterType
 * to one private predicate filter. searchTickets works separately and can be run on the result of
 * filterTickets. When nothing narrows the list, the caller's own list object comes back rather
 * than a copy.
 */
package ticketfilter

import app.fleet2.WorkOrderStatus
import app.mapping.hasCoordinates
import app.ticket.Ticket

class TicketFilter {

    private fun filterCompleted(ticketsList: List<Ticket>): List<Ticket> {
        return ticketsList.filter { it.status == WorkOrderStatus.completed}
    }

    private fun filterCoordinateAvailable(ticketsList: List<Ticket>): List<Ticket> {
        return ticketsList.filter { it.hasCoordinates}
    }

    private fun filterNewOrAssigned(ticketsList: List<Ticket>): List<Ticket> {
        // Only these two statuses pass, so tickets with newAssignedToUser or any other status are
        // dropped.
        return ticketsList.filter { it.status == WorkOrderStatus.newStatus || it.status == WorkOrderStatus.assigned}
    }

    fun filterTickets(
        ticketsList: List<Ticket>,
        filter: TicketFilterType): List<Ticket> {

        // The when covers all four constants with no else, so adding a filter type will not
        // compile until it is handled here.
        return when(filter) {
            TicketFilterType.all -> ticketsList
            TicketFilterType.coordinateAvailable -> filterCoordinateAvailable(ticketsList)
            TicketFilterType.newAndAssigned -> filterNewOrAssigned(ticketsList)
            TicketFilterType.completed -> filterCompleted(ticketsList)
        }
    }

    fun searchTickets(
        ticketsList: List<Ticket>,
        keyword: String,
        filtersList: List<TicketSearchField>): List<Ticket> {

        // A blank keyword skips searching entirely, whatever fields were requested.
        if(keyword != "") {
            val isDescription = filtersList.contains(TicketSearchField.ticketDescription)
            val isSummary = filtersList.contains(TicketSearchField.summary)

            // Matching ignores case and a null field never matches. With keyword "pump", summary
            // "Pump repair" and only summary requested, the ticket is kept. An empty field list
            // keeps nothing.
            val ticketsSearchList = ticketsList.filter { ticket ->
                (isDescription && ticket.description?.contains(keyword, true) == true) ||
                (isSummary && ticket.summary?.contains(keyword, true) == true)
            }
            return ticketsSearchList
        }
        else {
            return ticketsList
        }

    }
}
