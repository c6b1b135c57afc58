/*
 * Mutable state for a ticket suggestion list, made of items, a title and a loading flag, starting
 * empty and not loading.
 */
package app.machines3

import app.model.reporting.Ticket

class SuggestionsState {
    var items: List<Ticket> = listOf()
    var title: String = ""
    var loading: Boolean = false
}
