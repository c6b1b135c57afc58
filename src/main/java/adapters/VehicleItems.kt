/*
 * Adapts an OperationalStatusInfo into a selectable list entry. Like the service adapter, it uses
 * the status value as position, but it takes its text from operationalStatusText rather than
 * toStatusLabel.
 */
package adapters

import model.OperationalStatusInfo

import app.machines3.SelectableItem

import app.mapping.operationalStatusText

fun OperationalStatusInfo.toVehicleItem(selected: Boolean): SelectableItem =
    object : SelectableItem {
        override var isSelected = selected
        override val text: String get() = operationalStatus.operationalStatusText
        override val label: String? = null
        override val position: Int get() = operationalStatus.value
        override val data: Any get() = this@toVehicleItem
    }
