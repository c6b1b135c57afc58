/*
 * Holds a calibration outcome: both odometer values, chosen CalibrationAction and trip flag, all
 * non-null.
 */
package calibration

import app.fleet2.CalibrationAction

data class CalibrateOdometerResultDataContainer(
    val currentOdometer: Double,
    val newOdometer: Double,
    val odometerCalibrationOption: CalibrationAction,
    val isOngoingTrip: Boolean
)
