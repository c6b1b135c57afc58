/*
 * Selectable item for one MachineProperty, with text from toLabel and position from the property's
 * value. isChecked reads and writes isSelected, while isEnabled is kept separately.
 */
package app.machines3

class MachineControlItem(val type: MachineProperty) : SelectableItem {
    override val text: String
        get() = type.toLabel()

    override var isSelected: Boolean = false
    override val label: String?
        get() = null
    override val position: Int
        get() = type.value

    var isEnabled: Boolean = false
    var isChecked: Boolean
        get() {
            return isSelected
        }
        set(value) {
            isSelected = value
        }
}
