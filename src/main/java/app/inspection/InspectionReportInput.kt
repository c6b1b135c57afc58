package app.inspection

import app.serialization.JsonName

/**
 * Only the machine id is sent, under the key "MachineId".
 */
data class InspectionReportInput(
        @JsonName("MachineId")
        var machineId: Int
) {
    override fun toString(): String {
        return "InspectionReportInputDataContainer(machineId=$machineId)"
    }
}
