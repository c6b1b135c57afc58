/*
 * Mutable holder for a titled list of TicketWork items; it starts empty and disabled.
 */
package app.machines3

import app.ticket.TicketWork

class ItemListState {
    var title: String? = null
    var selected: Boolean = false
    var enabled: Boolean = false
    var items: List<TicketWork> = emptyList()
}
