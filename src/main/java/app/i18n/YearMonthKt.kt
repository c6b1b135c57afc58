package app.i18n

import java.util.Date

/** The date's year in UTC, as the server reports periods. */
fun getYear(date: Date): Int = date.getUtcYear()

/** The date's month in UTC, 1 for January to 12 for December. */
fun getMonth(date: Date): Int = date.getUtcMonth()
