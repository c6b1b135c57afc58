/*
 * Screen input read from the JSON keys CurrentVehicleId and CompanyId; the vehicle id is optional.
 */
package app.toolvehicles

import com.google.gson.annotations.SerializedName

data class ToolVehiclesListInputDataContainer(
    @SerializedName("CurrentVehicleId")
    val currentVehicleId: Int?,
    @SerializedName("CompanyId")
    val companyId: Int
)
