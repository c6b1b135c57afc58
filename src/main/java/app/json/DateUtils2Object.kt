package app.json

import java.util.Date
import app.json.formatDate as formatApiDate
import app.json.getMonth as apiMonth
import app.json.getYear as apiYear
import app.json.parseDate as parseApiDate
import app.json.parseServerDate as parseApiServerDate

/** The UTC date helpers of DateUtils2.kt, for callers that name them through DateUtils2. */
object DateUtils2 {
    @JvmStatic
    fun formatDate(date: Date, format: String): String = date.formatApiDate(format)

    @JvmStatic
    fun parseDate(text: String, format: String): Date = text.parseApiDate(format)

    /** "/Date(ms)/" as sent by the server; null for an empty value or the "no date" value. */
    @JvmStatic
    fun parseServerDate(value: String): Date? = value.parseApiServerDate()

    /** Month 1..12 in UTC. */
    @JvmStatic
    fun getMonth(date: Date): Int = date.apiMonth()

    @JvmStatic
    fun getYear(date: Date): Int = date.apiYear()
}
