/*
 * Wraps a SelectedUnitHolder as a SelectableItem. Text, position and label reread unit on each
 * access, while isSelected is a mutable copy of the argument.
 */
package app.mapping

import app.machines3.SelectableItem
import app.machines3.SelectedUnitHolder

fun SelectedUnitHolder.toListItem(isSelected: Boolean): SelectableItem {
    return object : SelectableItem {
        override val text: String get() = unit.machineOptionTitle() ?: ""
        override var isSelected: Boolean = isSelected
        override val position: Int get() = unit.value
        override val label: String? get() = unit.machineOptionDescription()
    }
}
