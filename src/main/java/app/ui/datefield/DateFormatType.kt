/*
 * Selects which pickers a date row shows: date, both or time.
 */
package app.ui.datefield

enum class DateFormatType(val dateType:Int) {
    date(0),
    dateAndTime(1),
    time(2)
}
