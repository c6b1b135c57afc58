package app.calibration

import calibration.CalibrateOdometerAllowedStatusDataContainer

/** Whether the odometer may be calibrated now, as the calibration flow reads it. */
typealias OdometerCalibrationAllowedStatus = CalibrateOdometerAllowedStatusDataContainer
