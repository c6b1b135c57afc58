package adapters

import model.TodoItem

/**
 * True when at least one subTodo is not pending. An empty list gives false.
 */
fun TodoItem.hasPendingDrivers() = subTodos.any { !it.pending }

/**
 * If any subTodo is not pending, more than one subTodo is needed. Otherwise one is enough, so a
 * single pending subTodo gives true.
 */
fun TodoItem.hasMultiplePending() = if (hasPendingDrivers()) subTodos.size > 1 else subTodos.isNotEmpty()

fun TodoItem.hasMultipleDrivers(): Boolean = subTodos.size > 1

fun TodoItem.hasAnyReason(): Boolean {
    if (machine != null) return true
    return subTodos.any { it.machine != null }
}
