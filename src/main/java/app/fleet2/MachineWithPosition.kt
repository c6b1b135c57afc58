/*
 * Extends Machine with the last known position, run state, automatic driver-logout settings and
 * sensor readings; it inherits clean(), which does nothing with these fields. Coordinates are
 * nullable and come alongside separate HasPosition and GpsValid flags.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName
import java.util.Date

class MachineWithPosition : Machine() {

    @SerializedName("HasPosition")
    val  hasPosition: Boolean? = null

    @SerializedName(value = "PositionLat", alternate = ["Latitude", "PositionLatitude"])
    val positionLatitude: Double?  = null

    @SerializedName(value = "PositionLong", alternate = ["Longitude", "PositionLongitude"])
    val positionLongitude: Double? = null

    @SerializedName(value = "GpsValid", alternate = ["PositionValid"])
    val positionValid: Boolean? = null

    @SerializedName("PositionHeading")
    val positionHeading: Double? = null

    @SerializedName("PositionSpeed")
    val positionSpeed: Double? = null

    @SerializedName("PositionLocalTime")
    val positionLocalTime: Date? = null

    @SerializedName("AvailableForSelection")
    val availableForSelection: Boolean? = null

    @SerializedName("AutomaticallyDriverLogoutUntilDate")
    val automaticallyDriverLogoutUntilDate: Date? = null

    @SerializedName("IsStealthModeEnabled")
    var stealthModeEnabled: Boolean = false

    @SerializedName("Status")
    val status: MachineRunState = MachineRunState.unspecified

    @SerializedName("AutomaticallyDriverLogoutType")
    val automaticallyDriverLogoutType: ReportPeriodType = ReportPeriodType.unspecified

    /**
     * Defaults to 1, not 0, when the key is absent.
     */
    @SerializedName("AutomaticallyDriverLogoutTripCount")
    val automaticallyDriverLogoutTripCount: Int = 1

    /**
     * Starts as an empty list so a missing key needs no null check, though an explicit JSON null
     * still stores null through Gson.
     */
    @SerializedName("Sensors")
    var sensors: List<SensorValue> = emptyList()
}
