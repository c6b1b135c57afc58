/*
 * Wraps a NamedId as a selectable item for choosing an install input. The item keeps its own
 * mutable selection and reports the id as its position.
 */
package app.mapping

import app.device.NamedId
import app.i18n.normalize
import app.machines3.SelectableItem

fun NamedId.installInputItem(selected: Boolean): SelectableItem {
    return object : SelectableItem {
        private var isItemSelected = selected

        override val text: String
            get() {
                return when (id) {
                    // Ids 0 and 255 both show the localized not-used text instead of the name.
                    0, 255 -> "install_input_configuration_not_used".normalize()
                    else -> name.orEmpty()
                }
            }

        override val label: String? get() = null

        override var isSelected: Boolean
            get() = isItemSelected
            set(selected) {
                isItemSelected = selected
            }

        override val position: Int get() = id
    }
}
