package app.tools.home

import app.tool.HomeLocation
import ww.c_2

/**
 * Both fields stay nullable despite their defaults, so readers must still handle null.
 */
data class ToolHomeLocationsInputDataContainer(
        @c_2("CompanyId") val companyId: Int? = -1,
        @c_2("ToolHomeLocation") val toolHomeLocation: HomeLocation? = HomeLocation())
