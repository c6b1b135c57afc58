/*
 * Contract through which a chosen ticket is handed to its handler.
 */
package app.partnertickets

import app.model.reporting.Ticket

interface PartnerTicketListener {
    fun onTicketSelected(ticket: Ticket)
}
