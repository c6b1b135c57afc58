package app.valralio

import com.google.gson.annotations.SerializedName

/**
 * machineId is sent and read under the MachineId key.
 */
data class ValraLioMachineDetailsInputDataContainer(
    @SerializedName("MachineId")
    val machineId: Int
)
