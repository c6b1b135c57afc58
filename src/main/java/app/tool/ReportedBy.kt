/*
 * Gson-mapped origin of a reported position. Flags say whether a user or a machine reported it,
 * and each flag is paired with that reporter's object.
 */
package app.tool

import app.machine.Machine
import app.model3.MachineWithIds
import com.google.gson.annotations.SerializedName

class ReportedBy {
    @SerializedName("IsReportedByUser")
    val isReportedByUser: Boolean? = null

    @SerializedName("User")
    val user: MachineWithIds? = null

    @SerializedName("IsReportedByMachine")
    val isReportedByMachine: Boolean? = null

    @SerializedName("Machine")
    val machine: Machine? = null
}
