/*
 * Gson-mapped work schedule holding validity and draft flags plus its WorkDay entries.
 */
package app.schedule

import com.google.gson.annotations.SerializedName

class WorkSchedule {
    @SerializedName("IsValid")
    val isValid: Boolean? = null

    @SerializedName("IsDraft")
    val isDraft: Boolean? = null

    @SerializedName("WorkDays")
    val workDays: List<WorkDay>? = emptyList()
}
