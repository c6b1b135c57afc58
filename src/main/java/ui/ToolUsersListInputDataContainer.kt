/*
 * Input for the tool users list; the Gson field names are the capitalized keys given in
 * SerializedName.
 */
package ui

import com.google.gson.annotations.SerializedName

data class ToolUsersListInputDataContainer(
    @SerializedName("CurrentUserId") val currentUserId: Int?,
    @SerializedName("CompanyId") val companyId: Int,
    @SerializedName("ShouldAddUnassignedUser") val shouldAddUnassignedUser: Boolean
)
