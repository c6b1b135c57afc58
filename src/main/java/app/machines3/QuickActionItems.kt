/*
 * Wraps a MachineTypeItem as a SelectableItem. Its text is the machine type's carCategoryName, its
 * position is the type's value and its label is null. Selection is kept in a mutable copy.
 */
package app.machines3

import app.mapping.carCategoryName

fun MachineTypeItem.toQuickActionItem(selected: Boolean) = object : SelectableItem {
    private var selectedState = selected

    override val text: String
        get() = machineType.carCategoryName()
    override var isSelected: Boolean
        get() = selectedState
        set(value) {selectedState = value}

    override val label: String?
        get() = null
    override val position: Int
        get() = machineType.value
}
