/*
 * Two booking tabs, each with an integer value: opened is 0 and history is 1.
 */
package app.booking

enum class BookingTab(val value: Int) {
    opened(0),
    history(1),
}
