/*
 * Trip-details input: an optional trip and ticket plus a required page mode.
 */
package workorder

import app.ticket.Ticket
import app.ticket.TicketWork

data class WorkOrderTicketTripDetailsDataContainer(
        var ticketTrip: TicketWork?,
        var ticket: Ticket?,
        var actionType: WorkOrderPageMode
)
