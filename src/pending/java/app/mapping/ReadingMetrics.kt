/*
 * Derives fuel and cost figures from an OdometerReading: liters times ten, cost per distance, a
 * liters-weighted cost, and the odometer difference. Each also has a rounded form. Any missing
 * input makes the derived value null, and the rounded forms pass that null on to the rounder.
 */
package app.mapping

import app.format.NumberRounding

val OdometerReading.scaleTen: Double?
    get() = liters?.times(10)

val OdometerReading.weightedValue: Double?
    get() {
        val liters = liters ?: return null
        val score = ratio ?: return null
        // Uses ratio below, so 40 liters at a ratio of 0.5 gives 40 / 10 * 0.5 = 2.0; a null
        // ratio, including zero distance, gives null.
        return liters / 10 * score
    }

val OdometerReading.difference: Double?
    get() {
        val start = startOdometer ?: return null
        val end = endOdometer ?: return null
        // There is no ordering check, so an end reading below the start gives a negative
        // difference.
        return end - start
    }

val OdometerReading.ratio: Double?
    get() {
        val spent = totalAmount ?: return null
        val km = distance ?: return null
        // totalAmount divided by distance, so 120 over 400 gives 0.3; a distance of zero or less
        // gives null instead of dividing.
        return if (km > 0) spent / km else null
    }

/**
 * Rounds to 2 digits, as do the other rounded values except the end odometer.
 */
val OdometerReading.roundedScaleTen: Double?
    get() = NumberRounding.rounder.round(scaleTen, 2)

val OdometerReading.roundedWeightedValue: Double?
    get() = NumberRounding.rounder.round(weightedValue, 2)

val OdometerReading.roundedDifference: Double?
    get() = NumberRounding.rounder.round(difference, 2)

/**
 * The end odometer is rounded to 0 digits, to a whole reading.
 */
val OdometerReading.roundedEndValue: Double?
    get() = NumberRounding.rounder.round(endOdometer, 0)

val OdometerReading.roundedRatio: Double?
    get() = NumberRounding.rounder.round(ratio, 2)

val OdometerReading.roundedTotal: Double?
    get() = NumberRounding.rounder.round(totalAmount, 2)
