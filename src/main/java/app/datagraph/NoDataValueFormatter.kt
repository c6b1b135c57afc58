/*
 * Formats bar value labels: 9.5 becomes localized no-data text, and any other value shows its
 * integer part, so 73.6 shows 73.
 */
package app.datagraph

import app.i18n.normalize
import com.github.mikephil.charting.formatter.ValueFormatter

class NoDataValueFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        // Detect placeholder value
        if (value == 9.5f) {
            return normalize("driving_behavior_no_data")
        }
        return value.toInt().toString()
    }
}
