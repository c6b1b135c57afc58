package partner

import app.model.reporting.Ticket
import app.partner.TicketSorter
import java.util.Locale

/**
 * Stable sorts: names compare case-insensitively with a null name first; status codes compare by
 * the status's declaration order with a null status first.
 */
class TicketSorterImpl : TicketSorter {

    override fun sortByName(tickets: List<Ticket>): List<Ticket> =
        tickets.sortedWith(compareBy { it.name?.lowercase(Locale.getDefault()) })

    override fun sortByCode(tickets: List<Ticket>): List<Ticket> =
        tickets.sortedWith(compareBy { it.status?.ordinal })
}
