/*
 * Gson-mapped task counters for one project, as seen by the current user. projectId stays -1 when
 * the JSON lacks ProjectId. The counters stay null, not zero, when their keys are missing.
 */
package app.ticket

import com.google.gson.annotations.SerializedName

class ProjectSummary {
    @SerializedName("ProjectId")
    var projectId = -1
    @SerializedName("MachineId")
    var machineId: Int? = null
    @SerializedName("CompanyId")
    var companyId: Int? = null
        private set
    @SerializedName("ProjectName")
    var projectName: String? = null
    @SerializedName("AssignedTasksToMeOverDue")
    private var assignedTasksOverdue: Int? = null
    @SerializedName("AssignedTasksToMeTotal")
    var assignedTasksTotal: Int? = null
    @SerializedName("UnassignedTasksTotal")
    var unassignedTasksTotal: Int? = null
    @SerializedName("CompletedTasksByMe")
    var completedTasksByMe: Int? = null
}
