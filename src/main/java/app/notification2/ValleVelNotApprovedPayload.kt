/*
 * Gson target holding a machine id and a period date. The fields are vals that Gson overwrites by
 * reflection, so a missing MachineId stays 0 and a missing Period stays null.
 */
package app.notification2

import java.util.Date
import com.google.gson.annotations.SerializedName

class ValleVelNotApprovedPayload {

    @SerializedName("MachineId")
    val machineId: Int = 0

    @SerializedName("Period")
    val periodDate: Date? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValleVelNotApprovedPayload) return false

        if (machineId != other.machineId) return false
        if (periodDate != other.periodDate) return false

        return true
    }

    override fun hashCode(): Int {
        var result = machineId
        // A null period adds 0; for example, machineId 7 with no date hashes to 217.
        result = 31 * result + (periodDate?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ValleVelNotApprovedPayload(machineId=$machineId, periodDate=$periodDate)"
    }
}
