package app.format

/**
 * Formats a nullable percentage with a shared IntegerFormats formatter and appends a literal, "%"
 * by default; null gives an empty string.
 */
class PercentFormats {
    companion object {
        fun formatPercent(
            value: Double?,
            literal: String = "%",
            grouped: Boolean = false
        ): String {
            if (value == null) return ""

            // The grouped path drops fractions, so 1234.56 becomes "1 235%"; otherwise the result
            // is "1234.6%".
            val formatter = if (grouped) {
                IntegerFormats.groupedIntegerFormat()
            } else {
                IntegerFormats.oneDecimalFormat()
            }

            val main = formatter.format(value)
            return "$main$literal"
        }
    }
}
