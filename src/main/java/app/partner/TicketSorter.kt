package app.partner

import app.model.reporting.Ticket

/**
 * Orders partner tickets for the ticket picker: by name, and by status code so that tickets of one
 * status stand together.
 */
interface TicketSorter {
    fun sortByName(tickets: List<Ticket>): List<Ticket>
    fun sortByCode(tickets: List<Ticket>): List<Ticket>
}
