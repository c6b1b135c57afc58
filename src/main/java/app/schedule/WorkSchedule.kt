package app.schedule

import ww.c_2

/**
 * isValid and isDraft start null; workDays starts as an empty list, though its type still allows
 * null.
 */
class WorkSchedule {
    @c_2("IsValid")
    val isValid: Boolean? = null

    @c_2("IsDraft")
    val isDraft: Boolean? = null

    @c_2("WorkDays")
    val workDays: List<WorkDay>? = emptyList()
}
