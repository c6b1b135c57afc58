package app.calibration

import calibration.CalibrateOdometerAdjustmentTripInputDataContainer

/** The adjustment-trip step input of the calibration flow. */
typealias OdometerAdjustmentTripInput = CalibrateOdometerAdjustmentTripInputDataContainer
