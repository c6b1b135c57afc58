package app.mapping

import app.machines3.SelectableItem
import app.ticket.StringHolder

/**
 * Selection lives only in the returned object and is never written back to the holder.
 */
fun StringHolder.asSelectableItem(initialSelected: Boolean): SelectableItem {
    return object : SelectableItem {
        override var isSelected = initialSelected
        override val label: String? get() = null
        /**
         * A null value gives empty text.
         */
        override val text: String get() = this@asSelectableItem.value?.let { it.replaceFirstChar(Char::titlecase) } ?: ""
        override val iconResId: Int? get() = 0
        // The swipe state of a row is kept under this id, so each code gets its own.
        override val position: Int get() = text.hashCode()
    }
}
