package app.calibration

import calibration.CalibrateOdometerAdjustmentTripTripsDataContainer

/** The new odometer and the adjustment trips the adjustment step hands on. */
typealias AdjustmentTripsData = CalibrateOdometerAdjustmentTripTripsDataContainer
