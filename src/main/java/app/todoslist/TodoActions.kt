/*
 * Callbacks a host implements to handle per-item actions. Each receives the affected item, except
 * onRefresh, which takes none.
 */
package app.todoslist

import model.TodoItem

interface TodoActions {
    fun onEdit(quaraTix: TodoItem)
    fun onDelete(quaraTix: TodoItem)
    fun onComplete(quaraTix: TodoItem)
    fun onRefresh()
    fun onDetails(quaraTix: TodoItem)
    fun onSnooze(quaraTix: TodoItem)
    fun onArchive(quaraTix: TodoItem)
    fun onShare(quaraTix: TodoItem)
    fun onOpen(quaraTix: TodoItem)
    fun onDismiss(quaraTix: TodoItem)
}
