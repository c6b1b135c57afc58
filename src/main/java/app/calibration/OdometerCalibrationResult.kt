package app.calibration

import calibration.CalibrateOdometerResultDataContainer

/** The result the calibration flow hands back. */
typealias OdometerCalibrationResult = CalibrateOdometerResultDataContainer
