/*
 * Holds fuel volume, price per unit and total from a receipt, each optional, and checks whether
 * they agree after rounding to two decimals.
 */
package fuel.receipt

import app.format.NumberRounding

class FuelReading {
    var volume: Double? = null       // litry
    var unitPrice: Double? = null     // cena za litr
    var total: Double? = null         // celkem zaplaceno

    fun getRoundedVolume(): Double? {
        return NumberRounding.round(volume, 2)
    }

    fun getRoundedUnitPrice(): Double? {
        return NumberRounding.round(unitPrice, 2)
    }

    fun getRoundedTotal(): Double? {
        return NumberRounding.round(total, 2)
    }

    fun isConsistent(): Boolean {
        val total = getRoundedTotal()
        val volume = getRoundedVolume()
        val unitPrice = getRoundedUnitPrice()

        if (total == null || total <= 0.0) {
            return false
        }

        if (volume == null || volume <= 0.0) {
            return false
        }

        if (unitPrice == null || unitPrice <= 0.0) {
            return false
        }

        // Example: 40.00 × 35.50 = 1420.0, which matches a total of 1420.00. The comparison uses
        // exact Double equality, so a one-cent difference fails.
        val calculatedTotal = volume * unitPrice
        val roundedCalculatedTotal = NumberRounding.round(calculatedTotal, 2)
        val isConsistent = total == roundedCalculatedTotal

        return isConsistent
    }
}
