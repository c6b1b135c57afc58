/*
 * Three report modes, each carrying a fixed integer value from 0 to 2.
 */
package app.mapping

enum class ReportMode(val value: Int) {
    setup(0),
    book(1),
    report(2),
}
