/*
 * Holds two lazily built display formatters using the default locale symbols. One always shows
 * exactly one fraction digit without grouping. The other rounds to whole numbers grouped by
 * spaces.
 */
package app.format

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

object NumberFormats {
    val decimalFormat: DecimalFormat by lazy {
        val symbols = DecimalFormatSymbols()
        val formatter = DecimalFormat()
        formatter.isGroupingUsed = false
        formatter.maximumFractionDigits = 1
        formatter.minimumFractionDigits = 1
        formatter.decimalFormatSymbols = symbols

        formatter
    }

    val integerFormat: DecimalFormat by lazy {
        val symbols = DecimalFormatSymbols()
        // For example, 1234567.6 gives "1 234 568".
        symbols.groupingSeparator = ' '
        val formatter = DecimalFormat()
        formatter.maximumFractionDigits = 0
        formatter.minimumFractionDigits = 0
        formatter.isGroupingUsed = true
        formatter.decimalFormatSymbols = symbols
        formatter
    }
}
