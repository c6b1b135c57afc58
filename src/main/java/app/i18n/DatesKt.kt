/*
 * Date helpers for day checks, moving dates between the device zone and UTC, setting single
 * fields, adding time and finding week and month bounds. Most helpers share one lazily built
 * Calendar. Each one assigns calendar.time first and reads calendar.time back, so it returns a
 * fresh Date while the Calendar keeps the last value. Weeks run Monday to Sunday, and Friday
 * closes the working week.
 */
package app.i18n

import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Starting weeks on Monday with four minimal days makes week 1 the first week that holds at least
 * four January days.
 */
val calendar by lazy {
    Calendar.getInstance().apply {
        firstDayOfWeek = Calendar.MONDAY
        minimalDaysInFirstWeek = 4
    }
}

val Date.isToday get() = DateUtils.isToday(this.time)

/**
 * Shifts forward one day: 23:00 yesterday plus 24 hours lands today, so the check is true.
 */
val Date.isYesterday get() = DateUtils.isToday(this.time + DateUtils.DAY_IN_MILLIS)

fun Date.formatDateInZone(format: String, timeZone: TimeZone): String =
    SimpleDateFormat(
        format,
        Locale.getDefault()
    ).apply { setTimeZone(timeZone) }
        .format(this)

/**
 * SimpleDateFormat.parse throws ParseException when the text does not match the pattern.
 */
fun String.populateDate(dateFormat: String, timeZone: TimeZone): Date {
    val format = SimpleDateFormat(dateFormat, Locale.getDefault())
    format.timeZone = timeZone
    return format.parse(this)
}

/**
 * Convenient method to set time zone
 */
fun Date.toUtc(): Date {
    // Keeps the wall-clock reading but swaps the zone: at UTC+2, 14:00 local is read back as 14:00
    // UTC, which is two hours later.
    val deviceTz = TimeZone.getDefault()
    val utcTz = TimeZone.getTimeZone("UTC")
    val originalDateString = this.formatDateInZone(
        "dd/MM/yyyy HH:mm:ss.SSSS",
        deviceTz
    )
    return originalDateString.populateDate("dd/MM/yyyy HH:mm:ss.SSSS", utcTz)
}

/**
 * Convenient method to set time zone
 */
fun Date.fromUtc(): Date {
    // Works in reverse of toUtc: at UTC+2, the instant moves two hours earlier.
    val utcTz = TimeZone.getTimeZone("UTC")
    val deviceTz = TimeZone.getDefault()
    val originalDateString = this.formatDateInZone("dd/MM/yyyy HH:mm:ss.SSSS", utcTz)
    return originalDateString.populateDate("dd/MM/yyyy HH:mm:ss.SSSS", deviceTz)
}

/**
 * Sets any date parameter to a specific value and
 * returns a new date with values that are set,
 * and existing values for those that are not set
 */
fun Date.withFields(
    year: Int = -1,
    month: Int = -1,
    day: Int = -1,
    hour: Int = -1,
    minute: Int = -1,
    second: Int = -1,
    millisecond: Int = -1
): Date {
    // A value of -1 keeps a field. Month is 1-based and day must be positive, so month = 3 sets
    // MONTH to 2, which is March.
    calendar.time = this
    if (year > -1) {
        calendar[Calendar.YEAR] = year
    }
    if (month > 0) {
        calendar[Calendar.MONTH] = month - 1
    }
    if (day > 0) {
        calendar[Calendar.DAY_OF_MONTH] = day
    }
    if (hour > -1) {
        calendar[Calendar.HOUR_OF_DAY] = hour
    }
    if (minute > -1) {
        calendar[Calendar.MINUTE] = minute
    }
    if (second > -1) {
        calendar[Calendar.SECOND] = second
    }
    if (millisecond > -1) {
        calendar[Calendar.MILLISECOND] = millisecond
    }
    return calendar.time
}

val Date.isSunday : Boolean
    get() {
        calendar.time = this
        return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
    }

val Date.isSaturday : Boolean
    get() {
        calendar.time = this
        return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
    }

val Date.isWeekend : Boolean
    get() {
        return isSaturday || isSunday
    }

val Date.startOfNextWeek: Date
    get() {
        calendar.time = this
        calendar.add(Calendar.WEEK_OF_YEAR, 1)
        return calendar.time.startOfWeek
    }

val Date.startOfWeek: Date
    get() {
        calendar.time = this
        // With Monday as the first day, this moves any day, Sunday included, back to the Monday of
        // its own week.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

val Date.endOfWeek: Date
    get() {
        val startOfWeek = this.startOfWeek
        // A Saturday yields the next Friday and a weekday yields this week's Friday, at 23:59:59,
        // with milliseconds already zero.
        calendar.time = if (this.isWeekend) startOfNextWeek.startOfWeek else startOfWeek
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY)
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        return calendar.time
    }

val Date.startOfMonth : Date
    get() = withFields(
        day = 1,
        hour = 0,
        minute = 0,
        second = 0,
        millisecond = 0
    )

fun Date.addHours(hours: Int): Date {
    calendar.time = this
    calendar.add(Calendar.HOUR, hours)
    return calendar.time
}

fun Date.addMonth(): Date {
    calendar.time = this
    calendar.add(Calendar.MONTH, 1)
    return calendar.time
}

fun Date.addYear(): Date {
    calendar.time = this
    calendar.add(Calendar.YEAR, 1)
    return calendar.time
}
