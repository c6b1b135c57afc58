package app.tool

import app.machine.Machine
import app.model3.MachineWithIds
import ww.c_2

class ReportedBy {
    /**
     * Both flags are nullable, so null stays distinct from false.
     */
    @c_2("IsReportedByUser")
    val isReportedByUser: Boolean? = null

    @c_2("User")
    val user: MachineWithIds? = null

    @c_2("IsReportedByMachine")
    val isReportedByMachine: Boolean? = null

    @c_2("Machine")
    val machine: Machine? = null
}
