package app.format

import java.text.DecimalFormat

object HourFormats {

    /**
     * Built once and shared. It uses the default-locale decimal separator, so 1.5 may appear as
     * "1,5".
     */
    private val alwaysDecimalLazy = lazy {
        DecimalFormat().apply {
            // Always show exactly 1 decimal place
            maximumFractionDigits = 1
            minimumFractionDigits = 1
            isGroupingUsed = false
            // Show the decimal separator even without fraction digits
            isDecimalSeparatorAlwaysShown = true
        }
    }

    fun alwaysDecimalFormat(): DecimalFormat = alwaysDecimalLazy.value
}
