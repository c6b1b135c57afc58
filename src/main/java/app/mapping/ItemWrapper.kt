package app.mapping

import app.machines3.SelectableItem
import app.profile.Language

/**
 * Uses icon id 0 and no description. A null nativeName gives empty text.
 */
fun Language.toSettingItem(isSelected: Boolean) = object : SelectableItem {
    override val iconResId: Int get() = 0
    override val label: String? get() = null
    override val text: String get() = nativeName?.let { it.replaceFirstChar { c -> c.titlecase() } }.orEmpty()
    override var isSelected: Boolean = isSelected
    // Languages are told apart by their text; the position carries nothing.
    override val position: Int get() = 0
}
