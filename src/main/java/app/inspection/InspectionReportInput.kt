/*
 * Gson payload carrying only a machine id, serialized as "MachineId".
 */
package app.inspection

import com.google.gson.annotations.SerializedName

data class InspectionReportInput(
        @SerializedName("MachineId")
        var machineId: Int
) {
    override fun toString(): String {
        return "InspectionReportInputDataContainer(machineId=$machineId)"
    }
}
