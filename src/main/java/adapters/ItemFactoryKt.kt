/*
 * Adapts an OperationalDetailsHolder into a SelectableItem. Its text and position are recomputed
 * from operationalStatusDetails on each read, the selection flag lives only in the wrapper, and
 * data returns the holder itself.
 */
package adapters

import app.machines3.SelectableItem
import app.mapping.toDetailedStatusLabel
import model.OperationalDetailsHolder

fun OperationalDetailsHolder.createItem(selected: Boolean): SelectableItem {
    return object : SelectableItem {
        private var currentlySelected = selected
        override val text: String get() = this@createItem.operationalStatusDetails.toDetailedStatusLabel(null)
        override var isSelected: Boolean get() = currentlySelected; set(value) { currentlySelected = value }
        override val label: String? get() = null
        override val position: Int get() = this@createItem.operationalStatusDetails.value
        override val data: Any get() = this@createItem
    }
}
