/*
 * Bundles a new odometer value with its adjustment trip count; only isOngoingTrip can change.
 */
package calibration

data class CalibrateOdometerAdjustmentTripTripsDataContainer(
    val newOdometer: Double,
    val adjustmentTripsCount: Int,
    var isOngoingTrip: Boolean
)
