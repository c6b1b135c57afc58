/*
 * Lists four text roles that DefaultTextStyler maps to color, size and line-spacing resources,
 * each carrying an Int value from 0 to 3.
 */
package app.model

enum class TextStyle(val value: Int) {
    title(0),
    subtitle(1),
    text(2),
    subtext(3)
}
