/*
 * Holds two lazily created DecimalFormat instances that are reused for generic values. One is a
 * whole-number format grouped with spaces, and the other is an ungrouped format with one to two
 * fraction digits.
 */
package app.format

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

object ValueDecimalFormats {

    /**
     * 1234567.8 gives "1 234 568"; halves round half-even, so 2.5 gives "2".
     */
    private val groupedLazy = lazy {
        DecimalFormatSymbols().apply { groupingSeparator = ' ' }.let { symbols ->
            DecimalFormat().apply {
                maximumFractionDigits = 0
                minimumFractionDigits = 0
                isGroupingUsed = true
                decimalFormatSymbols = symbols
            }
        }
    }

    private val fractionLazy = lazy {
        DecimalFormatSymbols().let { symbols ->
            DecimalFormat().apply {
                isGroupingUsed = false
                // 3 gives "3.0" and 3.14159 gives "3.14".
                maximumFractionDigits = 2
                minimumFractionDigits = 1
                decimalFormatSymbols = symbols
            }
        }
    }

    fun fractionFormat(): DecimalFormat = fractionLazy.value

    fun groupedFormat(): DecimalFormat = groupedLazy.value
}
