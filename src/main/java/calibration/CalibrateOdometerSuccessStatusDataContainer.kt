/*
 * Holds a non-null adjustment status together with its adjustment trip count.
 */
package calibration

import app.machines3.OdometerAdjustmentStatus

data class CalibrateOdometerSuccessStatusDataContainer(
    val odometerCalibrationSuccessType: OdometerAdjustmentStatus,
    val adjustmentTripsCount: Int
)
