/*
 * Wraps a fuel type as a SelectableItem: the text comes from FuelTypes, the position is the fuel
 * type value, there is no label, and the selection can change.
 */
package app.machines3

import app.mapping.FuelTypes

fun createStatusItem(fuelTypeItem: FuelTypeItem, initiallySelected: Boolean): SelectableItem =
    object : SelectableItem {
        override val text: String get() = FuelTypes.fuelTypeText(fuelTypeItem.fuelType)
        override val label: String? get() = null
        override val position: Int get() = fuelTypeItem.fuelType.value
        override var isSelected: Boolean = initiallySelected
    }
