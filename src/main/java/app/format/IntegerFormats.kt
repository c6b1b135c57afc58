/*
 * Provides two lazily built DecimalFormat instances that are shared across calls. One formats
 * whole numbers grouped with spaces, and the other formats ungrouped numbers with exactly one
 * fraction digit.
 */
package app.format

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

object IntegerFormats {

    private val groupedIntegerLazy = lazy {
        // Only the grouping separator is replaced, so 1234567 becomes "1 234 567"; fractions round
        // half-even, so 2.5 gives "2".
        DecimalFormatSymbols().apply { groupingSeparator = ' ' }
            .let { symbols ->
                DecimalFormat().apply {
                    maximumFractionDigits = 0
                    minimumFractionDigits = 0
                    isGroupingUsed = true
                    decimalFormatSymbols = symbols
                }
            }
    }

    /**
     * Uses default-locale symbols, so 12 gives "12.0", or "12,0" in comma locales.
     */
    private val oneDecimalLazy = lazy {
        DecimalFormatSymbols().let { symbols ->
            DecimalFormat().apply {
                isGroupingUsed = false
                maximumFractionDigits = 1
                minimumFractionDigits = 1
                decimalFormatSymbols = symbols
            }
        }
    }

    fun groupedIntegerFormat(): DecimalFormat = groupedIntegerLazy.value

    fun oneDecimalFormat(): DecimalFormat = oneDecimalLazy.value
}
