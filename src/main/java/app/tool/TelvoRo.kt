/*
 * Gson-mapped tag record that ties a tool, a company, a beacon and a label together with battery
 * and replacement state. The defaults (-1 id, false flags, unknown type, unspecified status)
 * remain when the JSON omits a field. beaconDistance and batteryLevel are var, so they can also
 * change after parsing.
 */
package app.tool

import app.fleet2.Company2
import app.fleet2.ConfigurationState
import app.fleet2.TagType
import java.util.Date
import com.google.gson.annotations.SerializedName

class TelvoRo {
    companion object DEFAULT

    @SerializedName("Tool")
    val tool: Tool? = null
    @SerializedName("Company")
    val company: Company2? = null
    @SerializedName("Beacon")
    val beacon: Beacon? = null
    @SerializedName("BeaconDistance")
    var beaconDistance: Double? = null
    @SerializedName("Label")
    val label: Label? = null
    @SerializedName("BatteryLevel")
    var batteryLevel: Int? = null
    @SerializedName("IsReplacement")
    val replacement: Boolean = false
    @SerializedName("IsLowBattery")
    val lowBattery: Boolean = false
    @SerializedName("ReplacementOrderDate")
    val replacementOrderDate: Date? = null
    @SerializedName("TelvoRoId")
    val telvoRoId: Int = -1
    @SerializedName("Type")
    val type: TagType = TagType.unknown
    @SerializedName("Status")
    val status: ConfigurationState = ConfigurationState.unspecified
}
