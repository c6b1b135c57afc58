package app.calibration

import calibration.CalibrateOdometerSuccessStatusDataContainer

/** The outcome and adjustment-trip count the success step shows. */
typealias OdometerCalibrationSuccessStatus = CalibrateOdometerSuccessStatusDataContainer
