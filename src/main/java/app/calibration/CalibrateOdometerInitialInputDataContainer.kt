/*
 * Holds the machine id, date and predefined odometer sent through initialInputEvent, which is null
 * when sent from save.
 */
package app.calibration

import java.util.Date
import com.google.gson.annotations.SerializedName

data class CalibrateOdometerInitialInputDataContainer(
    @SerializedName("MachineId")
    val machineId: Int,
    @SerializedName("Date")
    val date: Date?,
    @SerializedName("PredefinedOdometer")
    val predefinedOdometer: Double?
)
