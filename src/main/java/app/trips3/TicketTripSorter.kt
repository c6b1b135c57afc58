/*
 * Returns a new list of ticket works, with the latest performedDate first.
 */
package app.trips3

import app.ticket.TicketWork

class TicketTripSorter {

    fun sortTicketTrips(ticketTripsList: List<TicketWork>): List<TicketWork>
             = ticketTripsList.sortedWith(compareByDescending { it.performedDate })

}
