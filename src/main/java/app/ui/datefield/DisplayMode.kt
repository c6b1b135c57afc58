/*
 * Chooses whether the date row shows formatted text or a checkbox.
 */
package app.ui.datefield

enum class DisplayMode(val value:Int) {
        dateDescription(0),
        switchControl(1)
}
