package app.calibration

import calibration.CalibrateOdometerAdjustmentTripDistancePartsDataContainer

/** The work and private parts of the adjustment trip distance. */
typealias AdjustmentTripDistanceParts = CalibrateOdometerAdjustmentTripDistancePartsDataContainer
