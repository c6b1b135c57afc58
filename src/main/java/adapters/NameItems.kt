/*
 * Adapts a DescriptionInfo into a selectable list entry, using the description as text (empty when
 * null) and its hashCode as position (0 when null).
 */
package adapters

import model.DescriptionInfo

import app.machines3.SelectableItem

fun DescriptionInfo.toNameItem(selected: Boolean): SelectableItem =
    object : SelectableItem {
        override var isSelected = selected
        override val text: String get() = description ?: ""
        override val label: String? = null
        override val position: Int get() = description?.hashCode() ?: 0
        override val data: Any get() = this@toNameItem
    }
