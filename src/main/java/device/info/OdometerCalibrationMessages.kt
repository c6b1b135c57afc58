/*
 * Holds two fixed odometer calibration ErrorEvent values that share their first and third
 * arguments.
 */
package device.info

import app.errorreporting.ErrorEvent

object OdometerCalibrationMessages
{
    val oemNotMatch = ErrorEvent("OdometerCalibration", "OemNotMatch", "DiffMoreThan100km")
    val calibrationContinue = ErrorEvent("OdometerCalibration", "CalibrationContinue", "DiffMoreThan100km")
}
