/*
 * Carries an odometer calibration confirmation request that Gson reads and writes under the
 * capitalised keys named in each annotation.
 */
package calibration

import app.fleet2.CalibrationAction
import java.util.Date
import com.google.gson.annotations.SerializedName

/**
 * Only the two odometer readings and the date may be null; the chosen CalibrationAction and the
 * trip flag are declared non-null.
 */
data class CalibrateOdometerConfirmationInputDataContainer(
    @SerializedName("MachineId")
    val machineId: Int,
    @SerializedName("CurrentOdometer")
    val currentOdometer: Double?,
    @SerializedName("NewOdometer")
    val newOdometer: Double?,
    @SerializedName("Date")
    val date: Date?,
    @SerializedName("OdometerCalibrationOption")
    val odometerCalibrationOption: CalibrationAction,
    @SerializedName("IsOngoingTrip")
    val isOngoingTrip: Boolean
)
