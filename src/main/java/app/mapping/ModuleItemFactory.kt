/*
 * Wraps a MachineWithIds as a SelectableItem whose position reads id, text reads name or an empty
 * string, label stays null, and selection starts from the argument.
 */
package app.mapping

import app.machines3.SelectableItem
import app.model3.MachineWithIds

fun MachineWithIds.wrapItem(selected: Boolean): SelectableItem {
    return object : SelectableItem {
        override var isSelected: Boolean = selected
        override val label: String? = null
        override val position: Int
            get() = id
        override val text: String
            get() = name ?: ""
    }
}
