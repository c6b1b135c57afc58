/*
 * Callbacks the ticket trip adapter uses to report taps, edit requests and selection changes.
 */
package app.ticketlist2

import app.ticket.TicketWork

interface TicketTripListener {

    fun onTripSelected(trip: TicketWork)

    fun onTripEditRequested(trip: TicketWork)

    fun onSelectionChanged();
}
