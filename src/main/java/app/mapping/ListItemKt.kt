package app.mapping

import app.machines3.SelectableItem
import app.tool.Category

/**
 * A null category name shows as empty text.
 */
fun Category.toListItem(isSelected: Boolean): SelectableItem {
    return object : SelectableItem {
        override val text: String get() = this@toListItem.name ?: ""
        override var isSelected: Boolean = isSelected
        override val position: Int get() = this@toListItem.listItemPosition()
        override val label: String? = null
    }
}

/**
 * Uses the hash of the key, so it is stable per key but is not a list index and may collide.
 */
fun Category.listItemPosition(): Int {
    return key.hashCode()
}
