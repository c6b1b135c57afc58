/*
 * Turns dates and second counts into short display strings, using unit literals looked up through
 * normalize. formatRelative measures a date's age in seconds and passes today's dates to
 * formatDuration. Yesterday's dates get a label with the time, and older ones get a full date.
 * formatDuration keeps at most the two largest units, formatClock gives hours:minutes, and
 * formatHours prints decimal hours through the shared HourFormats formatter.
 */
package app.format

import app.i18n.formatDate
import app.i18n.isToday
import app.i18n.isYesterday
import app.i18n.normalize
import java.util.Date
import kotlin.math.absoluteValue

class TimeFormats {
    companion object {
        fun formatRelative(
            date: Date?,
            withSpace: Boolean = true,
            yesterdayLiteral: String = normalize("yesterday"),
            daysLiteral: String = normalize("days_short"),
            hoursLiteral: String = normalize("hours_short"),
            minutesLiteral: String = normalize("minutes_short"),
            secondsLiteral: String = normalize("seconds_short"),
            agoLiteral: String = normalize("ago"),
            justNowLiteral:String= normalize("just_now")
        ): String {
            if (date==null) return ""

            val now= Date()
            // Whole seconds, negative for past dates; integer division truncates toward zero, so a
            // date 999 ms ago gives 0.
            val adiff= (date.time-now.time).toLong() / 1000L
            // Only a date at least one second ahead counts as just now; an age of 0 continues to
            // the today branch and reads as "0 s ago".
            if(adiff>0) return justNowLiteral

            // For today's dates the elapsed seconds go to formatDuration, so a date 3720 s ago
            // reads "1 h 2 min ago" with the given literals.
            if(date.isToday) {
                return "${formatDuration(
                    adiff.absoluteValue.toInt(),
                    withSpace = withSpace,
                    daysLiteral = daysLiteral,
                    hoursLiteral = hoursLiteral,
                    minutesLiteral = minutesLiteral,
                    secondsLiteral = secondsLiteral
                )} $agoLiteral"
            }

            // Yesterday shows the label plus HH:mm, and anything older shows the full date and
            // time.
            if(date.isYesterday)  {
                return "$yesterdayLiteral ${date.formatDate("HH:mm")}"
            }
            return date.formatDate("dd/MM/yyyy, HH:mm")
        }

        fun formatDuration(
            secondsInput: Int?,
            withSpace: Boolean = true,
            daysLiteral: String = normalize("d"),
            hoursLiteral: String = normalize("h"),
            minutesLiteral: String = normalize("min"),
            secondsLiteral: String = normalize("s")
        ): String {
            if (secondsInput == null) return ""

            val sep = if (withSpace) " " else ""

            val totalSeconds = secondsInput
            if (totalSeconds <= 0) {
                // Special case: really 0 or negative → just seconds
                return "0$sep$secondsLiteral"
            }

            // Worked example: 93784 s splits into days 1, hours 2, minutes 3 and seconds 4, which
            // the days branch shows as "1 d 2 h"; lower units are dropped, not rounded.
            val days = totalSeconds / 86_400
            val hours = (totalSeconds - days * 86_400) / 3_600
            val minutes = (totalSeconds - days * 86_400 - hours * 3_600) / 60
            val seconds = (totalSeconds - days * 86_400 - hours * 3_600 - minutes * 60)

            val res = when {
                days > 0 -> {
                    // e.g. "1d 5h"
                    "$days$sep$daysLiteral $hours$sep$hoursLiteral"
                }

                hours > 0 -> {
                    // e.g. "5h 2min"
                    "$hours$sep$hoursLiteral $minutes$sep$minutesLiteral"
                }

                // Once minutes is positive the seconds are truncated, so 119 s gives "1 min".
                minutes > 0 -> {
                    // e.g. "1min"  (no decimals)
                    "$minutes$sep$minutesLiteral"
                }

                else -> {
                    // e.g. "1s"
                    "$seconds$sep$secondsLiteral"
                }
            }

            return res
        }

        fun formatClock(secondsInput: Int?): String {
            if (secondsInput==null) return ""

                val totalSeconds = secondsInput
                if (totalSeconds <= 0) {
                    return "0:00"
                }

                // 3725 s gives mins 62, hours 1 and minutes 2, so "1:02"; leftover seconds are
                // dropped, and hours are neither padded nor capped, so 90000 s gives "25:00".
                val mins = totalSeconds / 60
                val hours = mins / 60
                val minutes = mins - (hours * 60)

                return "$hours:${minutes.toString().padStart(2, '0')}"

        }

        fun formatHours(
            secondsInput: Int?,
            withSpace: Boolean = true,
            hoursLiteral: String = normalize("h")
        ): String {
            if(secondsInput==null) return ""
            // 5400 s gives 1.5, so "1.5 h", and 3600 s gives "1.0 h" because the formatter always
            // keeps one decimal.
            val h= secondsInput.toFloat() / 3600.0

            val formattedHours = HourFormats.alwaysDecimalFormat().format(h)

            // Always show 1 decimal place, no grouping
            return "$formattedHours${if(withSpace) " " else ""}$hoursLiteral"
        }
    }
}
