/*
 * Exposes a fixed, read-only list of reminder intervals: 5 and 10.
 */
package device.info

object ReminderIntervals
{
    val reminderIntervals = listOf(5, 10)
}
