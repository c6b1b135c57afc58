/*
 * Wraps an expense type as a SelectableItem starting with the given selection; a null title
 * becomes "" and position stays 0.
 */
package app.mapping

import app.expense.BaseExpenseType
import app.machines3.SelectableItem

fun BaseExpenseType.toggleItem(selected: Boolean): SelectableItem {
    return object : SelectableItem {
        override var isSelected: Boolean = selected
        override val text: String
            get() = title ?: ""

        override val subtitle: String?
            get() = null

        override val position: Int
            get() = 0
    }
}
