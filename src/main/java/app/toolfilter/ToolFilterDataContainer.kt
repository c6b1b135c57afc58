/*
 * Holds the chosen tool filter type and the low-battery switch, serialized by Gson under the given
 * JSON keys.
 */
package app.toolfilter

import app.toolfilter.ToolFilterType

import com.google.gson.annotations.SerializedName

data class ToolFilterDataContainer(
    @SerializedName("JaldaLorType") val jaldaLorType: ToolFilterType,
    @SerializedName("IsLowBatteryFilterEnabled") val isLowBatteryFilterEnabled: Boolean
)
