/*
 * Turns x-axis positions into short localized weekday names, which are resolved once when the
 * formatter is built.
 */
package app.datagraph

import app.i18n.normalize
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

class WeekdayAxisFormatter : ValueFormatter() {
    private val weekdayLabels = listOf(
            normalize("monday_short"),
            normalize("tuesday_short"),
            normalize("wednesday_short"),
            normalize("thursday_short"),
            normalize("friday_short"),
            normalize("saturday_short"),
            normalize("sunday_short")
    )

    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        // The X value is used as an index into the weekday labels
        val idx = value.toInt()
        // toInt truncates, so 3.0 gives Thursday's label; 7.0 or -1.0 fall outside the list and
        // show the raw float text.
        return weekdayLabels.getOrNull(idx) ?: value.toString()
    }
}
