package app.calibration

import calibration.OemOdometerVerificationDataContainer

/** The OEM odometer check result the calibration screens pass around (machine, correct flag, odometer, ongoing trip, speed, reloads). */
typealias OemOdometerVerification = OemOdometerVerificationDataContainer
