/*
 * Mutable state holding a trip list, initially empty, and an optional error message.
 */
package app.machines3

import app.model.reporting.Trip

class TodoListState {
    var trips: List<Trip> = listOf()
    var errorMessage: String? = null
}
