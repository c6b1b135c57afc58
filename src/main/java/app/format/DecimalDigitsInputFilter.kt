/*
 * Android InputFilter that judges each edit against the current text dest: returning null keeps
 * the edit and an empty string drops it. Text without a dot or comma is never restricted.
 */
package app.format

import android.text.InputFilter
import android.text.Spanned

// Rejects a second decimal separator and digits beyond maxDecimals after the separator.
class DecimalDigitsInputFilter(private val maxDecimals: Int) : InputFilter {
    private fun getDecimalSeparatorIndex(s: Spanned): Int = s.indexOfFirst { it == '.' || it == ',' }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        var dotPos = getDecimalSeparatorIndex(dest)

        if (dotPos >= 0) {
            if (source == "." || source == ",") {
                return ""
            }
            if (dend <= dotPos) {
                return null
            }
            // The difference counts the separator plus the digits after it. With maxDecimals 2,
            // "1.5" gives 2 and is accepted, while "1.55" gives 3 and is rejected.
            if (dest.length - dotPos <= maxDecimals) {
                return null
            }
            return ""
        }

        return null
    }
}
