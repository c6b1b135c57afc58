/*
 * Holds one trip distance split into integer work and private parts.
 */
package calibration

data class CalibrateOdometerAdjustmentTripDistancePartsDataContainer(
    val workDistance: Int,
    val privateDistance: Int
)
