/*
 * Turns a Date into the CalendarDay that the calendar view compares against.
 */
package app.calendar

import com.prolificinteractive.materialcalendarview.CalendarDay
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class CalendarHelper {

    companion object Companion {

        fun toCalendarDay(date: Date): CalendarDay {
            val cal: Calendar = Calendar.getInstance()
            // The fields are read in UTC rather than the device zone. A Date near midnight
            // therefore maps to its UTC day, which may differ from the local day.
            cal.timeZone = TimeZone.getTimeZone("UTC")
            cal.time = date
            val year = cal.get(Calendar.YEAR)
            // Calendar.MONTH and CalendarDay (material-calendarview 1.4.3) both count from 0.
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH)
            return CalendarDay.from(year, month, day)
        }

    }

}
