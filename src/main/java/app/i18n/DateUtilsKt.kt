/*
 * Date helpers that read and change calendar fields in UTC, with weeks starting on Monday. Most
 * functions reuse the single shared utcCalendar. Each first sets the calendar's time to the
 * receiver, then sets or adds fields and reads the result back, so no result depends on an earlier
 * call. Formatting and parsing use SimpleDateFormat with the default locale and the UTC zone.
 */
package app.i18n

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Calendar.DATE
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.DAY_OF_WEEK
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MILLISECOND
import java.util.Calendar.MINUTE
import java.util.Calendar.MONDAY
import java.util.Calendar.SATURDAY
import java.util.Calendar.SECOND
import java.util.Calendar.SUNDAY
import java.util.Calendar.WEEK_OF_YEAR
import java.util.Calendar.YEAR
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Monday as the first day and at least four days in the first week give ISO-8601 week numbering.
 * The instance is created once on first use and is then mutated by the helpers below.
 */
val utcCalendar: Calendar by lazy {
    Calendar.getInstance().apply {
        timeZone = TimeZone.getTimeZone("UTC")
        firstDayOfWeek = Calendar.MONDAY
        minimalDaysInFirstWeek = 4
    }
}

fun Date.formatDate(format: String): String {
    val formatter = SimpleDateFormat(format, Locale.getDefault())
    formatter.timeZone = utcCalendar.timeZone
    return formatter.format(this)
}

/**
 * A field left at -1 keeps the receiver's value; month and day must be above zero, so they also
 * keep it at 0. Month is 1-based: month = 3 sets Calendar.MONTH to 2, which is March. Out-of-range
 * values roll over through the lenient calendar.
 */
fun Date.copyWithFields(
    year: Int = -1,
    month: Int = -1,
    day: Int = -1,
    hour: Int = -1,
    minute: Int = -1,
    second: Int = -1,
    millis: Int = -1,
): Date {
    utcCalendar.run {
        val calendar = this
        calendar.time = this@copyWithFields
        if (year > -1) calendar.set(Calendar.YEAR, year)
        if (month > 0) calendar.set(Calendar.MONTH, month - 1)
        if (day > 0) calendar.set(Calendar.DAY_OF_MONTH, day)
        if (hour > -1) calendar.set(Calendar.HOUR_OF_DAY, hour)
        if (minute > -1) calendar.set(Calendar.MINUTE, minute)
        if (second > -1) calendar.set(Calendar.SECOND, second)
        if (millis > -1) calendar.set(Calendar.MILLISECOND, millis)
        return calendar.time
    }
}

fun Date.truncateSeconds(): Date {
    return copyWithFields(second = 0)
}

fun Date.startOfDay(): Date {
    return copyWithFields(hour = 0, minute = 0, second = 0, millis = 0)
}

fun Date.startOfMonth(): Date {
    return copyWithFields(day = 1, hour = 0, minute = 0, second = 0, millis =0)
}

fun Date.startOfWeek(): Date {
    utcCalendar.run {
        val calendar = this
        calendar.time = this@startOfWeek

        // With Monday as the first day, this moves back within the same week, so a Sunday becomes
        // the Monday six days earlier.
        calendar.set(DAY_OF_WEEK, MONDAY)
        calendar.set(HOUR_OF_DAY, 0)
        calendar.set(MINUTE, 0)
        calendar.set(SECOND, 0)
        calendar.set(MILLISECOND, 0)
        return calendar.time
    }
}

fun Date.endOfDay(): Date {
    return copyWithFields(hour = 23, minute = 59, second = 59, millis = 999)
}

/**
 * The month length is read first, for example 29 for February 2024, because copyWithFields resets
 * the shared calendar's time to the receiver again.
 */
fun Date.endOfMonth(): Date {
    utcCalendar.run {
        var calendar = this
        calendar.time = this@endOfMonth
        return this@endOfMonth.copyWithFields(
            day = calendar.getActualMaximum(DATE),
            hour = 23, minute = 59, second = 59, millis = 999
        )
    }
}

// The week starts on Monday, so Sunday is its last day
fun Date.endOfWeek(): Date {
    utcCalendar.run {
        val calendar = this
        calendar.time = this@endOfWeek

        calendar.set(DAY_OF_WEEK, SUNDAY)
        calendar.set(HOUR_OF_DAY, 23)
        calendar.set(MINUTE, 59)
        calendar.set(SECOND, 59)
        calendar.set(MILLISECOND, 999)
        return calendar.time
    }
}

fun Date.isSaturday() = utcCalendar.run {
    time = this@isSaturday
    get(DAY_OF_WEEK) == SATURDAY
}

fun Date.isSunday() = utcCalendar.run {
    time = this@isSunday
    get(DAY_OF_WEEK) == SUNDAY
}

fun Date.isWeekend(): Boolean {
    return isSaturday() || isSunday()
}

fun Date.getUtcMonth(): Int {
    utcCalendar.run {
        val calendar = this
        calendar.time = this@getUtcMonth
        // Calendar.MONTH is zero-based, so one is added: a March date returns 3.
        return calendar.get(Calendar.MONTH) + 1
    }
}

fun Date.nextDay(): Date {
    utcCalendar.run {
        val calendar = this
        calendar.time = this@nextDay
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        return calendar.time
    }
}

fun Date.startOfNextDay(): Date {
    utcCalendar.run {
        time = this@startOfNextDay
        // Past the month end, the lenient Calendar rolls over: day 31 + 1 in a 31-day month
        // becomes day 1 of the next month. The time of day is set to midnight.
        return this@startOfNextDay.copyWithFields(
            day = get(DAY_OF_MONTH) + 1,
            hour = 0, minute = 0, second = 0, millis = 0,
        )
    }
}

fun Date.nextMonth(): Date {
    utcCalendar.run {
        val calendar = this
        calendar.time = this@nextMonth
        // Calendar.add keeps the day inside the new month: January 31 plus one month gives the
        // last day of February.
        calendar.add(Calendar.MONTH, 1)
        return calendar.time
    }
}


fun Date.nextWeek(): Date {
    utcCalendar.run {
        val calendar = this
        calendar.time = this@nextWeek
        calendar.add(WEEK_OF_YEAR, 1)
        return calendar.time
    }
}

fun Date.previousDay(): Date {
    utcCalendar.run {
        val calendar = this
        calendar.time = this@previousDay
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        return calendar.time
    }
}

fun Date.previousMonth(): Date {
    utcCalendar.run {
        val calendar = this
        calendar.time = this@previousMonth
        calendar.add(Calendar.MONTH, -1)
        return calendar.time
    }
}

fun Date.previousWeek(): Date {
    utcCalendar.run {
        val calendar = this
        calendar.time = this@previousWeek
        calendar.add(Calendar.WEEK_OF_YEAR, -1)
        return calendar.time
    }
}

fun Date.getWeekOfYear(): Int {
    utcCalendar.run {
        val calendar = this
        calendar.time = this@getWeekOfYear
        return calendar.get(Calendar.WEEK_OF_YEAR)
    }
}

fun Date.getUtcYear(): Int {
    utcCalendar.run {
        val calendar = this
        calendar.time = this@getUtcYear
        return calendar.get(YEAR)
    }
}

fun Date.isInCurrentMonth(): Boolean {
    val now = Date()
    return this.isSameMonth(now)
}

fun Date.isSameDay(date: Date): Boolean {
    // Both dates are formatted with the same pattern, locale and zone, so equal strings mean the
    // same UTC calendar day.
    return formatDate("yyyyMMdd") == date.formatDate("yyyyMMdd")
}

fun Date.isSameMonth(date: Date): Boolean {
    return formatDate("yyyyMM") == date.formatDate("yyyyMM")
}

fun Date.isSameWeek(date: Date): Boolean {
    utcCalendar.run {
        // getWeekYear is read right after each time assignment, because getWeekOfYear resets the
        // shared calendar to its own receiver. For example, 2021-01-01 and 2020-12-28 both fall in
        // ISO week 53 of week-year 2020, so they match even though their calendar years differ.
        this.time = date
        val dateWeekYear = getWeekYear()
        val referenceWeekNum = this@isSameWeek.getWeekOfYear()
        val referenceYear = getWeekYear()
        // Both the ISO week-based year and the week number must match.
        return dateWeekYear == referenceYear && date.getWeekOfYear() == referenceWeekNum
    }
}

/**
 * Reads the text as UTC, mirroring formatDate; SimpleDateFormat.parse throws ParseException when
 * the start of the text does not match the pattern.
 */
fun String.parseDate(dateFormat: String): Date {
    val formatter = SimpleDateFormat(dateFormat, Locale.getDefault())
    formatter.timeZone = TimeZone.getTimeZone("UTC")
    return formatter.parse(this)
}
