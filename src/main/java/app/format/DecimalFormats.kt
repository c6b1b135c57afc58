/*
 * Holds three lazily built formatters without grouping for NumberParser. Two fix the decimal
 * separator to a dot or a comma, so either spelling can be tried. The third keeps the default
 * locale's symbols for output.
 */
package app.format

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

object DecimalFormats {
    val dotDecimalFormat: DecimalFormat by lazy {
        val formatter = DecimalFormat()
        formatter.isGroupingUsed = false
        val symbols = DecimalFormatSymbols()
        // Parsing "1,5" with this format stops at the comma, so the comma format is tried next.
        symbols.decimalSeparator = '.'
        formatter.decimalFormatSymbols = symbols
        formatter
    }

    val commaDecimalFormat: DecimalFormat by lazy {
        val formatter = DecimalFormat()
        formatter.isGroupingUsed = false
        val symbols = DecimalFormatSymbols()
        symbols.decimalSeparator = ','
        formatter.decimalFormatSymbols = symbols
        formatter
    }

    val plainFormat: DecimalFormat by lazy {
        val formatter = DecimalFormat()
        formatter.isGroupingUsed = false
        val symbols = DecimalFormatSymbols()
        formatter.decimalFormatSymbols = symbols
        formatter
    }
}
