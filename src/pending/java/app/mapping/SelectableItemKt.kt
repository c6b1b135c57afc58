package app.mapping

import app.machines3.SelectableItem
import app.ticket.StringHolder

/**
 * Selection lives only in the returned object and is never written back to the holder.
 */
fun StringHolder.asSelectableItem(initialSelected: Boolean): SelectableItem {
    return object : SelectableItem {
        private var isSelected = initialSelected
        override fun getLabel() = null
        /**
         * A null value gives empty text.
         */
        override fun getText() = this@asSelectableItem.value?.let { c10.l_2.m(it) } ?: ""
        override fun isSelected() = isSelected
        override fun setSelected(selected: Boolean) {
            isSelected = selected
        }
        override fun getIconResId() = 0
    }
}
