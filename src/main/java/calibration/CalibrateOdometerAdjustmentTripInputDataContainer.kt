package calibration

import ww.c_2

/**
 * machineId and isOngoingTrip are required, while either odometer reading may be null.
 */
data class CalibrateOdometerAdjustmentTripInputDataContainer(
    @c_2("MachineId")
    val machineId: Int,
    @c_2("CurrentOdometer")
    val currentOdometer: Double?,
    @c_2("NewOdometer")
    val newOdometer: Double?,
    @c_2("IsOngoingTrip")
    val isOngoingTrip: Boolean
)
