/*
 * Describes one substring to restyle, with an optional color, a bold flag and a click action.
 */
package app.model

data class HighlightedText(
    val text: String = "",
    val colorId: Int? = null,
    val shouldBold: Boolean = false,
    val action: (() -> Unit)? = null
)
