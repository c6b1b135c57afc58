package ui

import ww.c_2

/**
 * setInput replaces a null currentUserId with -1.
 */
data class ToolUsersListInputDataContainer(
    @c_2("CurrentUserId") val currentUserId: Int?,
    @c_2("CompanyId") val companyId: Int,
    @c_2("ShouldAddUnassignedUser") val shouldAddUnassignedUser: Boolean
)
