package app.todoslist

import model.TodoItem
import app.ui.rounding.RoundingType

/**
 * One list row: its view type plus the optional item and corner rounding it draws.
 */
class RecyclerItem(
    val viewType: ViewType,
    var quaraTix: TodoItem? = null,
    var roundingType: RoundingType = RoundingType.no
) {
    /**
     * Equality is by value. quaraTix and roundingType are mutable, so changing them after an item
     * is stored in a hashed collection changes its hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RecyclerItem) return false
        if (viewType != other.viewType) return false
        if (quaraTix != other.quaraTix) return false
        if (roundingType != other.roundingType) return false
        return true
    }

    override fun hashCode(): Int {
        var result = viewType.hashCode()
        // A null item hashes as 0.
        result = 31 * result + (quaraTix?.hashCode() ?: 0)
        result = 31 * result + roundingType.hashCode()
        return result
    }

    override fun toString(): String {
        return "ValraLioTodoRecyclerViewItem(viewType=$viewType, quaraTix=$quaraTix, roundingType=$roundingType)"
    }

}
