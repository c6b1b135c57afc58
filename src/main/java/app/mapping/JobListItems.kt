/*
 * Wraps a job as a selectable list item whose text and position both come from its type.
 */
package app.mapping

import app.jobs.Job
import app.machines3.SelectableItem

fun Job.toListItem(isSelected: Boolean): SelectableItem = object : SelectableItem {
    override val text: String get() = type.displayLabel
    override val position: Int get() = type.value
    override var isSelected: Boolean = isSelected
    override val label: String? get() = null
}
