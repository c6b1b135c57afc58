package calibration

import app.machines3.OdometerAdjustmentStatus
import java.util.Date
import ww.c_2

/**
 * Every field except isOngoingTrip is nullable, so readers must handle each one being absent.
 */
data class CalibrateOdometerSuccessInputDataContainer(
    @c_2("NewOdometer")
    val newOdometer: Double?,
    @c_2("OdometerCalibrationSuccessType")
    val odometerCalibrationSuccessType: OdometerAdjustmentStatus?,
    @c_2("AdjustmentTripsCount")
    val adjustmentTripsCount: Int?,
    @c_2("Date")
    val date: Date?,
    @c_2("IsOngoingTrip")
    val isOngoingTrip: Boolean
)
