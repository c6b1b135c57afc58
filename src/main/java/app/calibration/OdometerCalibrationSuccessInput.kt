package app.calibration

import calibration.CalibrateOdometerSuccessInputDataContainer

/** The success step input of the calibration flow (new odometer, date, outcome, adjustment trips). */
typealias OdometerCalibrationSuccessInput = CalibrateOdometerSuccessInputDataContainer
