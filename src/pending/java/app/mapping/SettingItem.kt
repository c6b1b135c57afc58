package app.mapping

import app.machines3.SelectableItem
import app.ticket.TextHolder

/**
 * Uses icon id 0 and no description. A null value gives empty text.
 */
fun TextHolder.toInstallItem(isSelected: Boolean) = object : SelectableItem {
    override fun getIconResId(): Int = 0
    override fun getDescription(): String? = null
    override fun getText(): String = value?.let { c10.l_2.m(it) }.orEmpty()
    override var isSelected: Boolean = isSelected
}
