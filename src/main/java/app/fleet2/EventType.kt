/*
 * The same capitalised string names each event kind in JSON and in value, so it can be looked up
 * from either side.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

 /**
  * Values are strings, each identical to its SerializedName name but capitalised, unlike the entry name.
  */
 enum class EventType(val value: String) {
    @SerializedName("ValleVelNotApproved")
    valleVelNotApproved("ValleVelNotApproved"),

    @SerializedName("DeviceUnplugged")
    deviceUnplugged("DeviceUnplugged"),

    @SerializedName("DevicePlugged")
    devicePlugged("DevicePlugged"),

    @SerializedName("DeviceCommunicationLost")
    deviceCommunicationLost("DeviceCommunicationLost"),

    @SerializedName("DeviceCommunicationRecovered")
    deviceCommunicationRecovered("DeviceCommunicationRecovered"),

    @SerializedName("TripsDataNotReportedToPartner")
    tripsDataNotReportedToPartner("TripsDataNotReportedToPartner"),

    @SerializedName("DriverLoginWithWarning")
    driverLoginWithWarning("DriverLoginWithWarning"),

    @SerializedName("DriverLogin")
    driverLogin("DriverLogin"),

    @SerializedName("DriverLogout")
    driverLogout("DriverLogout"),

    @SerializedName("DeviceHasLowBattery")
    deviceHasLowBattery("DeviceHasLowBattery");

    companion object {
        /**
         * Scans every entry and compares value case-sensitively, returning the first match or
         * null. For example, "DriverLogin" gives driverLogin, while "driverLogin" gives null. Each
         * call builds a fresh values() array.
         */
        fun findByValue(findValue: String): EventType? {
            return values().find { it.value == findValue }
        }
    }
}
