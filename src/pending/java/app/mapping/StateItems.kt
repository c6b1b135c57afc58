package app.mapping

import app.machines3.DistanceUnitState
import app.machines3.SelectableItem

/**
 * Text, icon and position all come from unit. A null state text shows as empty, and a null icon is
 * passed through.
 */
fun DistanceUnitState.toItem(isSelected: Boolean): SelectableItem {
    return object : SelectableItem {
        override fun getText(): String {
            return unit.stateText() ?: ""
        }

        override fun getIconRes(): Int? {
            return unit.stateIcon()
        }

        override fun getPosition(): Int {
            // Positions are distinct only if unit values are distinct.
            return unit.value
        }

        override var isSelected: Boolean = isSelected
            set(value) {
                field = value
            }

        override fun getSubtitle(): String? = null
    }
}
