/*
 * Adapts a project to a selectable list item in which id -1 acts as the no-project entry: it gets
 * the no_project label and is not expandable.
 */
package app.mapping

import app.journal.entity.ProjectInfo
import app.i18n.normalize
import app.machines3.SelectableItem

fun ProjectInfo.toProjectListItem(isSelected: Boolean): SelectableItem = object : SelectableItem {
    override val text: String get() = if (id == -1) "no_project".normalize() else name.orEmpty()
    override val position: Int get() = id
    override var isSelected: Boolean = isSelected
    override val isExpandable: Boolean get() = id != -1
    override val subtitle: String? get() = null
}
