/*
 * Mutable holder for a titled list of Ticket options; it starts empty and disabled.
 */
package app.machines3

import app.ticket.Ticket

class OptionListState {
    var title: String? = null
    var selected: Boolean = false
    var enabled: Boolean = false
    var options: List<Ticket> = emptyList()
}
