/*
 * Adapts a FleetManager into a selectable list entry. It shows the manager's name, or the
 * normalized "no_user_name" key when the name is missing, and uses the manager id as position.
 */
package adapters

import model.FleetManager

import app.machines3.SelectableItem

import app.i18n.normalize

fun FleetManager.toUserItem(selected: Boolean): SelectableItem =
    object : SelectableItem {
        override var isSelected = selected
        // The !! depends on the isNullOrEmpty check just before it having ruled out null.
        override val text: String get() = if (name.isNullOrEmpty()) "no_user_name".normalize() else name!!
        override val label: String? = null
        override val position: Int get() = id
        override val data: Any get() = this@toUserItem
    }
