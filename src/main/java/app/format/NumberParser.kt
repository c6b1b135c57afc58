/*
 * Converts between numbers and input text. Formatting uses the ungrouped plainFormat. Parsing
 * strips spaces, tries the dot-separator format and falls back to the comma one. Null input yields
 * null, and so does text that neither format can consume fully.
 */
package app.format

import java.text.ParsePosition

internal class NumberParser {
    companion object {
        fun formatDouble(d: Double?): String? {
            // Under the usual default pattern, at most three fraction digits are kept, so 1.23456
            // becomes 1.235.
            return d?.let { DecimalFormats.plainFormat.format(d) }
        }

        fun formatInteger(integer: Int?): String? {
            return integer?.let { DecimalFormats.plainFormat.format(integer) }
        }

        // Spaces are removed before parsing; returns null when the text is not a number.
        fun parseDouble(s: String?): Double? {
            // Removing spaces lets integerFormat output such as "1 234" parse back as 1234.
            val sToUse = if (s == null) null else s.replace(" ", "", true)
            return sToUse?.let { parseNumber(it) }?.toDouble()
        }

        fun parseInteger(s: String?): Int? {
            val sToUse = if (s == null) null else s.replace(" ", "", true)
            // toInt truncates, so "2.7" gives 2.
            return sToUse?.let { parseNumber(it) }?.toInt()
        }

        // Tries a dot as decimal separator first, then a comma; the whole text must be consumed.
        private fun parseNumber(s: String): Number? {
            var dotDecimal: Number? = null
            try {
                val position = ParsePosition(0)
                // parse returns a Long for whole values and a Double otherwise, hence the Number
                // result.
                dotDecimal = DecimalFormats.dotDecimalFormat.parse(s, position)
                // A partial parse such as "1,5" stops at index 1, so it is dropped and retried
                // with the comma format.
                if (position.index != s.length) {
                    dotDecimal = null
                }
            } catch (ie: IllegalArgumentException) {
            } catch (cce: java.lang.ClassCastException) {
            } catch (e: java.lang.Exception) {
            }
            if (dotDecimal == null) {
                var commaDecimal: Number? = null
                try {
                    val position = ParsePosition(0)
                    commaDecimal = DecimalFormats.commaDecimalFormat.parse(s, position)
                    if (position.index != s.length) {
                        return null
                    }
                }
                catch (e: java.lang.Exception) {
                }
                return commaDecimal
            }
            return dotDecimal
        }
    }
}
