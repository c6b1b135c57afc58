package app.mapping

import app.machines3.SelectableItem
import app.ticket.TicketFieldGroup

/**
 * Selection lives only in the returned object and is never written back to the group.
 */
fun TicketFieldGroup.asSelectableItem(initialSelected: Boolean): SelectableItem {
    return object : SelectableItem {
        private var isSelected = initialSelected
        override fun getLabel() = null
        /**
         * A null name gives empty text. The label is always null and the icon id 0.
         */
        override fun getText() = this@asSelectableItem.name?.let { c10.l_2.m(it) } ?: ""
        override fun isSelected() = isSelected
        override fun setSelected(selected: Boolean) {
            isSelected = selected
        }
        override fun getIconResId() = 0
    }
}
