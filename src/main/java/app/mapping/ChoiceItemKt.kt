package app.mapping

import app.machines3.SelectableItem
import app.ticket.TicketFieldGroup

/**
 * Selection lives only in the returned object and is never written back to the group.
 */
fun TicketFieldGroup.asSelectableItem(initialSelected: Boolean): SelectableItem {
    return object : SelectableItem {
        override var isSelected = initialSelected
        override val label: String? get() = null
        /**
         * A null name gives empty text. The label is always null and the icon id 0.
         */
        override val text: String get() = this@asSelectableItem.name?.let { it.replaceFirstChar(Char::titlecase) } ?: ""
        override val iconResId: Int? get() = 0
        // The swipe state of a row is kept under this id, so each template gets its own.
        override val position: Int get() = text.hashCode()
    }
}
