package i18n

import java.util.Date
import app.i18n.formatDate as formatUtcDate

/** Formats the date with the pattern, in UTC like the app's other date helpers. */
fun Date.formatDate(format: String): String = formatUtcDate(format)

@JvmName("formatDateOf")
fun formatDate(date: Date, format: String): String = date.formatUtcDate(format)
