/*
 * Picks the toolbar's period; value is each period's number.
 */
package ui.daterangetoolbar

enum class DateRangeToolbarType(val value:Int) {
    day(0), week(1), month(2)
}
