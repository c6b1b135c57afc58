/*
 * Holds the machine id, optional date and OEM flag that applyInputData copies in, with Gson JSON
 * keys.
 */
package app.calibration

import java.util.Date
import com.google.gson.annotations.SerializedName

data class CalibrateOdometerFlowInputDataContainer(
    @SerializedName("MachineId")
    val machineId: Int,
    @SerializedName("Date")
    val date: Date?,
    @SerializedName("IsOemVerification")
    val isOemVerification: Boolean
)
