package app.notification2

import java.util.Date
import ww.c_2

class ValleVelNotApprovedPayload {

    @c_2("MachineId")
    val machineId: Int = 0

    @c_2("Period")
    val periodDate: Date? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValleVelNotApprovedPayload) return false

        if (machineId != other.machineId) return false
        if (periodDate != other.periodDate) return false

        return true
    }

    /**
     * A null periodDate adds 0; e.g. machineId 2 with no date hashes to 31 * 2 + 0 = 62.
     */
    override fun hashCode(): Int {
        var result = machineId
        result = 31 * result + (periodDate?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ValleVelNotApprovedPayload(machineId=$machineId, periodDate=$periodDate)"
    }
}
