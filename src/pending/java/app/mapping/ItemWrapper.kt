package app.mapping

import app.machines3.SelectableItem
import app.profile.Language

/**
 * Uses icon id 0 and no description. A null nativeName gives empty text.
 */
fun Language.toSettingItem(isSelected: Boolean) = object : SelectableItem {
    override fun getIconResId(): Int = 0
    override fun getDescription(): String? = null
    override fun getText(): String = nativeName?.let { c10.l_2.m(it) }.orEmpty()
    override var isSelected: Boolean = isSelected
}
