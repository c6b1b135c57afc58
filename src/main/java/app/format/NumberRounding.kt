/*
 * Rounds a nullable Double by scaling by 10^decimals, rounding with roundToLong and dividing back;
 * null stays null, and negative decimals return the input unchanged.
 */
package app.format

import kotlin.math.pow
import kotlin.math.roundToLong

class NumberRounding {
    companion object {
        fun round(number: Double?, decimals: Int): Double? {
            if (number == null) return null
            if (decimals < 0) return number

            val factor = if (decimals == 0) 1.0 else 10.0.pow(decimals.toDouble())
            val scaled = number * factor
            val rounded = scaled.roundToLong() // nearest integer
            return rounded / factor
        }
    }
}
