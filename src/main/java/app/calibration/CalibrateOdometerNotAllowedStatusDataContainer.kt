/*
 * Holds an optional date together with a required possible calibration date.
 */
package app.calibration

import java.util.Date

data class CalibrateOdometerNotAllowedStatusDataContainer(
    val date: Date?,
    val possibleCalibrationDate: Date
)
