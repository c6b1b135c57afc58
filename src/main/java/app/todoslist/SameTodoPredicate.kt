package app.todoslist

import model.TodoItem

class SameTodoPredicate(private val quaraTix: TodoItem) : (TodoItem) -> Boolean {
    override fun invoke(other: TodoItem): Boolean {
        // Uses reference identity, so an equal but separate copy returns false.
        return quaraTix === other
    }
}
