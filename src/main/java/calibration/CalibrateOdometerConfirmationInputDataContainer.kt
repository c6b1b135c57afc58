package calibration

import app.fleet2.CalibrationAction
import java.util.Date
import ww.c_2

/**
 * machineId and odometerCalibrationOption cannot be null, while both readings and date may be
 * missing.
 */
data class CalibrateOdometerConfirmationInputDataContainer(
    @c_2("MachineId")
    val machineId: Int,
    @c_2("CurrentOdometer")
    val currentOdometer: Double?,
    @c_2("NewOdometer")
    val newOdometer: Double?,
    @c_2("Date")
    val date: Date?,
    @c_2("OdometerCalibrationOption")
    val odometerCalibrationOption: CalibrationAction,
    @c_2("IsOngoingTrip")
    val isOngoingTrip: Boolean
)
