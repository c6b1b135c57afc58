/*
 * Derives display totals from a trip odometer summary. The two odometer readings are passed to
 * NumberRounding.round with 0 and may be null. Each of the four sums adds a value to its rental
 * counterpart, treating null as 0.0.
 */
package app.mapping

import app.format.NumberRounding
import app.journal.entity.TripOdometerSummary

val TripOdometerSummary.firstTotal: Double? get() = NumberRounding.round(incomingOdometer, 0)

val TripOdometerSummary.secondTotal: Double? get() = NumberRounding.round(outgoingOdometer, 0)

/**
 * For example, mileageCompensation 12.5 with no rental value gives 12.5; both null give 0.0, never
 * null.
 */
val TripOdometerSummary.sumOfFirstPair: Double
    get() {
        val mileageTotalKm = mileageCompensation ?: 0.0
        val mileageTotalRental = rentalMileageCompensation ?: 0.0
        return mileageTotalKm + mileageTotalRental
    }

val TripOdometerSummary.sumOfSecondPair: Double
    get() {
        val privateTotalKm = privateKm ?: 0.0
        val privateTotalRental = rentalPrivateKm ?: 0.0
        return privateTotalKm + privateTotalRental
    }

val TripOdometerSummary.sumOfThirdPair: Double
    get() {
        val totalKm = totalKm ?: 0.0
        val totalRental = rentalTotalKm ?: 0.0
        return totalKm + totalRental
    }

val TripOdometerSummary.sumOfFourthPair: Double
    get() {
        val workTotalKm = workKm ?: 0.0
        val workTotalRental = rentalWorkKm ?: 0.0
        return workTotalKm + workTotalRental
    }
