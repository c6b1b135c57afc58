/*
 * Adapts an OperationalStatusHolder into a selectable list entry. Its text comes from
 * toStatusLabel and its position from the status's numeric value, both read fresh on each access,
 * with the receiver returned as data.
 */
package adapters

import model.OperationalStatusHolder

import app.machines3.SelectableItem

import app.mapping.toStatusLabel

fun OperationalStatusHolder.toServiceItem(selected: Boolean): SelectableItem =
    object : SelectableItem {
        override var isSelected = selected
        override val text: String get() = operationalStatus.toStatusLabel()
        override val label: String? = null
        override val position: Int get() = operationalStatus.value
        override val data: Any get() = this@toServiceItem
    }
