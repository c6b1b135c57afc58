package app.tool

import app.fleet2.Company2
import app.fleet2.ConfigurationState
import app.fleet2.TagType
import java.util.Date
import ww.c_2

class TelvoRo {
    /**
     * The companion object is named DEFAULT and has no members.
     */
    companion object DEFAULT

    @c_2("Tool")
    val tool: Tool? = null
    @c_2("Company")
    val company: Company2? = null
    @c_2("Beacon")
    val beacon: Beacon? = null
    @c_2("BeaconDistance")
    var beaconDistance: Double? = null
    @c_2("Label")
    val label: Label? = null
    @c_2("BatteryLevel")
    var batteryLevel: Int? = null
    /**
     * The property names drop the "Is" prefix that their keys carry.
     */
    @c_2("IsReplacement")
    val replacement: Boolean = false
    @c_2("IsLowBattery")
    val lowBattery: Boolean = false
    @c_2("ReplacementOrderDate")
    val replacementOrderDate: Date? = null
    @c_2("TelvoRoId")
    val telvoRoId: Int = -1
    @c_2("Type")
    val type: TagType = TagType.unknown
    @c_2("Status")
    val status: ConfigurationState = ConfigurationState.unspecified
}
