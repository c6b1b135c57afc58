package app.calibration

import calibration.CalibrateOdometerConfirmationStateDataContainer

/** The confirmation step state of the calibration flow. */
typealias OdometerCalibrationConfirmationState = CalibrateOdometerConfirmationStateDataContainer
