package app.myfleetnavigation

import app.fleet2.AlertResolution
import model.TodoItem

/**
 * Helper class for one of the todos when resolving.
 * */
data class TodoForResolvingContainer(
    var quaraTix: TodoItem,
    var resolutionType: AlertResolution,
    var isPrimaryActionResolving: Boolean = true
)
