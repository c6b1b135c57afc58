/*
 * Wraps a PassageZoneItem as a SelectableItem. Its text is the toll station name, its position is
 * the TaxZone value, its label is null, and its selection starts at the given flag.
 */
package app.machines3

import app.mapping.tollStationName

fun PassageZoneItem.createControlItem(selected: Boolean): SelectableItem = object : SelectableItem {
    override var isSelected: Boolean = selected

    override val text: String
        get() = passageZoneType.tollStationName
    override val position: Int
        get() = passageZoneType.value
    override val label: String?
        get() = null
}
