/*
 * Adapts a ModelInfo into a selectable list entry whose text and position are derived from the
 * model name on every read, with the receiver returned as data.
 */
package adapters

import model.ModelInfo

import app.machines3.SelectableItem

import app.i18n.normalize

fun ModelInfo.toDriverItem(selected: Boolean): SelectableItem =
    object : SelectableItem {
        override var isSelected = selected
        // Null and empty model names share the normalized "unknown" fallback.
        override val text: String get() = model?.takeIf { it.isNotEmpty() } ?: "unknown".normalize()
        override val label: String? = null
        override val position: Int get() = model?.hashCode() ?: 0
        override val data: Any get() = this@toDriverItem
    }
