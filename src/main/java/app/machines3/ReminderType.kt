/*
 * Reminder levels none, upcoming and warning, with integer codes 0 to 2.
 */
package app.machines3

enum class ReminderType(val type: Int) {
    none(0),
    upcoming(1),
    warning(2)
}
