/*
 * Wraps an OfficeInfo as a SelectableItem, using officeId as the position and the name as the
 * text, or empty text when the name is null.
 */
package app.mapping

import app.fleet.report.OfficeInfo
import app.machines3.SelectableItem

fun OfficeInfo.toItem(isSelected: Boolean): SelectableItem {
    return object : SelectableItem {
        override val position: Int
            get() = officeId

        override val text: String
            get() = name ?: ""

        override var isSelected: Boolean = isSelected
            set(value) {
                field = value
            }

        /**
         * Unlike the other item wrappers, the subtitle here is a stored null, not a getter; the
         * value is the same.
         */
        override val subtitle: String? = null
    }
}
