package app.machines3

import app.mapping.FuelTypes

/**
 * Each call returns a new object whose selection is its own mutable state.
 */
fun createStatusItem(fuelTypeItem: FuelTypeItem, initiallySelected: Boolean): SelectableItem =
    object : SelectableItem {
        override fun getText(): String = FuelTypes.fuelTypeText(fuelTypeItem.fuelType)
        override fun getLabel(): String? = null
        // Position is the fuel type's numeric value, not a list index.
        override fun getPosition(): Int = fuelTypeItem.fuelType.value
        // initiallySelected only seeds this; setSelected changes it afterwards.
        private var selected: Boolean = initiallySelected
        override fun isSelected(): Boolean = selected
        override fun setSelected(selected: Boolean) {
            this.selected = selected
        }
    }
