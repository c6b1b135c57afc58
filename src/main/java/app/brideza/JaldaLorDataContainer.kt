package app.brideza

import app.jaldalor.JaldaLorType

import ww.c_2

/**
 * Sent as JSON through intent extras by JaldaLorNavigator.
 */
data class JaldaLorDataContainer(
    @c_2("JaldaLorType") val jaldaLorType: JaldaLorType,
    @c_2("IsLowBatteryFilterEnabled") val isLowBatteryFilterEnabled: Boolean
)
