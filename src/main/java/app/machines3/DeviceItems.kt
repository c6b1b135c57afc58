/*
 * Wraps a ModuleItem as a SelectableItem that keeps its selection in its own mutable copy. It uses
 * moduleType.value as the position and has no label.
 */
package app.machines3

fun ModuleItem.toDeviceItem(selected: Boolean) = object : SelectableItem {
    private var selectedState = selected

    override val text: String
        get() = title
    override var isSelected: Boolean
        get() = selectedState
        set(value) {selectedState = value}

    override val label: String?
        get() = null
    override val position: Int
        get() = moduleType.value
}
