/*
 * Callbacks the ticket adapter fires on ticket taps, on binding the last row and on refresh.
 */
package app.ticketlist

import app.ticket.Ticket

interface WorkOrderListener {
    fun onTicketClicked(ticket: Ticket)
    fun onLastItemBound()
    fun onItemsChanged()
}
