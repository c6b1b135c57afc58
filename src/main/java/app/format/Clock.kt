/*
 * Wraps creation of a Date holding the current moment.
 */
package app.format

import java.util.Date

class Clock {
    fun getCurrentDate(): Date {
        return Date()
    }
}
