package app.json

import app.util.getNumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Shared UTC calendar. getMonth and getYear set its time on every call.
 */
val apiCalendar: Calendar by lazy {
    Calendar.getInstance().apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
}

/**
 * If there is a '.' in the string, only the unit before the dot is parsed.
 */
fun String.parseServerDate(): Date? = substringAfter("(").substringBefore(")").let { unit ->
    if (unit.isNotEmpty()) {
        // Drops everything from the first dot, so "/Date(1700000000000.5)/" gives "1700000000000".
        val timestampPart = unit.indexOf('.').let {
            if (it < 0) unit else unit.removeRange(it, unit.length)
        }
        val parsedUnits = getNumberFormat().parse(timestampPart).toLong()
        when (parsedUnits) {
            // 0001-01-01T00:00:00Z stands for no date
            -62135596800000L -> null
            else -> Date(parsedUnits)
        }
    } else {
        null
    }
}

/**
 * Uses UTC and the US locale so parsing doesn't depend on device settings. SimpleDateFormat.parse
 * throws ParseException on text that doesn't match.
 */
fun String.parseDate(format: String): Date = SimpleDateFormat(format, Locale.US).run {
    timeZone = apiCalendar.timeZone
    parse(this@parseDate)
}

fun Date.formatDate(format: String): String {
    val formatter = SimpleDateFormat(format, Locale.US)
    formatter.timeZone = apiCalendar.timeZone
    return formatter.format(this);
}

/**
 * Gets Month (1..12) for a specified date in UTC
 */
fun Date.getMonth(): Int = apiCalendar.apply {
    // Calendar.MONTH is zero-based, hence the +1, so January goes from 0 to 1.
    time = this@getMonth
}.get(Calendar.MONTH) + 1

/**
 * Gets Year for a specified date in UTC
 */
fun Date.getYear(): Int = apiCalendar.apply {
    time = this@getYear
}.get(Calendar.YEAR)
