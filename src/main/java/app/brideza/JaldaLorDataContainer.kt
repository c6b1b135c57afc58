package app.brideza

import app.jaldalor.JaldaLorType

import com.google.gson.annotations.SerializedName

/**
 * Sent as JSON through intent extras by JaldaLorNavigator.
 */
data class JaldaLorDataContainer(
    @SerializedName("JaldaLorType") val jaldaLorType: JaldaLorType,
    @SerializedName("IsLowBatteryFilterEnabled") val isLowBatteryFilterEnabled: Boolean
)
