/*
 * Adapts a company to a selectable list item that carries the company itself as data, and adds two
 * checks: one on its filters and one on its parent id.
 */
package app.mapping

import app.fleet2.Company2
import app.machines3.SelectableItem

fun Company2.toMachineListItem(isSelected: Boolean): SelectableItem = object : SelectableItem {
    override val text: String get() = name.orEmpty()
    override val position: Int get() = companyId
    override var isSelected: Boolean = isSelected
    override val data: Any get() = this@toMachineListItem
    override val label: String get() = ""
}

val Company2.hasItems: Boolean get() = filters.isNotEmpty()

val Company2.isUnassigned: Boolean get() = parentId == -1
