/*
 * Wraps an AuthConfig as a SelectableItem that shows companyName, and derives the item position
 * from the config's ssoId.
 */
package app.mapping

import app.auth.model.AuthConfig
import app.machines3.SelectableItem

fun AuthConfig.toItem(isSelected: Boolean): SelectableItem {
    return object : SelectableItem {
        override val position: Int get() = identityHash()

        override val text: String get() = companyName

        override var isSelected: Boolean = isSelected
            set(value) {
                field = value
            }

        override val subtitle: String? get() = null
    }
}

/**
 * The hash of ssoId serves as the list position, so two configs with equal ssoId get the same
 * position.
 */
fun AuthConfig.identityHash(): Int = ssoId.hashCode()
