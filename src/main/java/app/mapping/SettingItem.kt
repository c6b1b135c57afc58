package app.mapping

import app.machines3.SelectableItem
import app.ticket.TextHolder

/**
 * Uses icon id 0 and no description. A null value gives empty text.
 */
fun TextHolder.toInstallItem(isSelected: Boolean) = object : SelectableItem {
    override val iconResId: Int? get() = 0
    override val label: String? get() = null
    override val text: String get() = value?.let { it.replaceFirstChar(Char::titlecase) }.orEmpty()
    // The swipe state of a row is kept under this id, so each option gets its own.
    override val position: Int get() = text.hashCode()
    override var isSelected: Boolean = isSelected
}
