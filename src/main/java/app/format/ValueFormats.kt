/*
 * Formats any value with a ValueDecimalFormats formatter and optionally appends a suffix; null
 * gives an empty string.
 */
package app.format

class ValueFormats {
    companion object {
        fun <T> formatValue(
            value: T,
            withSpace: Boolean = true,
            suffix: String?,
            useGrouped: Boolean = false
        ): String {
            if (value == null) return ""

            val formatter = if (useGrouped) {
                ValueDecimalFormats.groupedFormat()
            } else {
                ValueDecimalFormats.fractionFormat()
            }

            // DecimalFormat.format accepts only Number values here; any other type throws
            // IllegalArgumentException.
            val main = formatter.format(value)

            // For example, 12.5 with the suffix "kg" gives "12.5 kg", and a null or empty suffix
            // leaves the number alone.
            return if (!suffix.isNullOrEmpty()) {
                val separator = if (withSpace) " " else ""
                "$main$separator$suffix"
            } else {
                main
            }
        }
    }
}
