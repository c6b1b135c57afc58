package app.calibration

import calibration.CalibrateOdometerConfirmationInputDataContainer

/** The confirmation step input of the calibration flow. */
typealias OdometerCalibrationConfirmationInput = CalibrateOdometerConfirmationInputDataContainer
