/*
 * Wraps a SelectedFilter as a SelectableItem with no label. Text is the filter label, or empty
 * when getFilterLabel returns null, and position is the filter value.
 */
package app.mapping

import app.machines3.SelectableItem
import app.machines3.SelectedFilter

fun SelectedFilter.toListItem(isSelected: Boolean): SelectableItem {
    return object : SelectableItem {
        override val text: String get() = filter.getFilterLabel() ?: ""
        override var isSelected: Boolean = isSelected
        override val position: Int get() = filter.value
        override val label: String? = null
    }
}
