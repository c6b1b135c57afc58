/*
 * Wraps a ServerConfig as a SelectableItem for a selection list, showing systemName (empty when
 * null) with no subtitle.
 */
package app.mapping

import app.machines3.SelectableItem
import app.model4.ServerConfig

fun ServerConfig.toItem(isSelected: Boolean): SelectableItem {
    return object : SelectableItem {
        /**
         * The position is the hash of systemUrl, or 0 when it is null, so configs sharing a URL
         * also share a position.
         */
        override val position: Int get() = systemUrl?.hashCode() ?: 0

        override val text: String get() = systemName ?: ""

        override var isSelected: Boolean = isSelected
            set(value) {
                field = value
            }

        override val subtitle: String? get() = null
    }
}
