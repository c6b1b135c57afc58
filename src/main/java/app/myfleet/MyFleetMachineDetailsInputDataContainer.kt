/*
 * Carries the machine id the details screen loads, serialized as MachineId.
 */
package app.myfleet

import com.google.gson.annotations.SerializedName

data class MyFleetMachineDetailsInputDataContainer(
    @SerializedName("MachineId")
    val machineId: Int
)
