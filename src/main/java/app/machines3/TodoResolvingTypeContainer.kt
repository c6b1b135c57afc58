/*
 * Bundles a resolving type with optional titles; buttons default to a horizontal layout.
 */
package app.machines3

data class TodoResolvingTypeContainer(
    val resolvingType: ResolvingType,
    val title: String? = null,
    val secondaryTitle: String? = null,
    val buttonsDirection: ButtonsDirection = ButtonsDirection.horizontal
)
