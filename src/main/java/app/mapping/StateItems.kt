/*
 * Wraps a DistanceUnitState as a SelectableItem, reusing the state text and icon mappings of its
 * unit and using the unit's value as the position.
 */
package app.mapping

import app.machines3.DistanceUnitState
import app.machines3.SelectableItem

fun DistanceUnitState.toItem(isSelected: Boolean): SelectableItem {
    return object : SelectableItem {
        override val text: String
            get() = unit.stateText() ?: ""

        override val iconResId: Int?
            get() = unit.stateIcon()

        override val position: Int
            get() = unit.value

        override var isSelected: Boolean = isSelected
            set(value) {
                field = value
            }

        override val subtitle: String? = null
    }
}
