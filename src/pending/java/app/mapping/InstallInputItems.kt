package app.mapping

import app.device.NamedId
import app.i18n.normalize
import app.machines3.SelectableItem

/**
 * Selection state lives only in this item. It starts from selected and is changed through
 * setSelected.
 */
fun NamedId.installInputItem(selected: Boolean): SelectableItem {
    return object : SelectableItem {
        private var isItemSelected = selected

        override fun getText(): String {
            return when (id) {
                // Ids 0 and 255 both show the "not used" label instead of the name.
                0, 255 -> "install_input_configuration_not_used".normalize()
                else -> name.orEmpty()
            }
        }

        override fun getLabel(): String? = null

        override fun isSelected(): Boolean = isItemSelected

        override fun setSelected(selected: Boolean) {
            isItemSelected = selected
        }

        override fun getId(): Int = id
    }
}
