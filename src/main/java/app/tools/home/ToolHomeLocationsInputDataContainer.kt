/*
 * A Gson-mapped pair of a company id and a home location; the defaults are -1 and a new
 * HomeLocation.
 */
package app.tools.home

import app.tool.HomeLocation
import com.google.gson.annotations.SerializedName

data class ToolHomeLocationsInputDataContainer(
        @SerializedName("CompanyId") val companyId: Int? = -1,
        @SerializedName("ToolHomeLocation") val toolHomeLocation: HomeLocation? = HomeLocation())
