/*
 * Adapts a ManufacturerInfo into a selectable list entry. Its text and position are recomputed
 * from the manufacturer name on every read, and data returns the receiver itself.
 */
package adapters

import model.ManufacturerInfo

import app.machines3.SelectableItem

import app.i18n.normalize

fun ManufacturerInfo.toCompanyItem(selected: Boolean): SelectableItem =
    object : SelectableItem {
        override var isSelected = selected
        // A null name and an empty name take the same path, falling back to "unknown" passed
        // through normalize.
        override val text: String get() = manufacturer?.takeIf { it.isNotEmpty() } ?: "unknown".normalize()
        override val label: String? = null
        // An empty name also gives 0, because "".hashCode() is 0.
        override val position: Int get() = manufacturer?.hashCode() ?: 0
        override val data: Any get() = this@toCompanyItem
    }
