package app.mapping

import app.machines3.SelectableItem
import app.model4.ServerConfig

fun ServerConfig.toItem(isSelected: Boolean): SelectableItem {
    return object : SelectableItem {
        /**
         * The position is the hash of systemUrl, so configs with the same URL share a position. A
         * config without a URL gets 0.
         */
        override fun getPosition(): Int = systemUrl?.hashCode() ?: 0

        override fun getText(): String = systemName ?: ""

        override var isSelected: Boolean = isSelected
            set(value) {
                field = value
            }

        override fun getSubtitle(): String? = null
    }
}
