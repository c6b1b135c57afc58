package app.fleet2

import ww.c_2

 /**
  * Values are strings, each identical to its c_2 name but capitalised, unlike the entry name.
  */
 enum class EventType(val value: String) {
    @c_2("ValleVelNotApproved")
    valleVelNotApproved("ValleVelNotApproved"),

    @c_2("DeviceUnplugged")
    deviceUnplugged("DeviceUnplugged"),

    @c_2("DevicePlugged")
    devicePlugged("DevicePlugged"),

    @c_2("DeviceCommunicationLost")
    deviceCommunicationLost("DeviceCommunicationLost"),

    @c_2("DeviceCommunicationRecovered")
    deviceCommunicationRecovered("DeviceCommunicationRecovered"),

    @c_2("TripsDataNotReportedToPartner")
    tripsDataNotReportedToPartner("TripsDataNotReportedToPartner"),

    @c_2("DriverLoginWithWarning")
    driverLoginWithWarning("DriverLoginWithWarning"),

    @c_2("DriverLogin")
    driverLogin("DriverLogin"),

    @c_2("DriverLogout")
    driverLogout("DriverLogout"),

    @c_2("DeviceHasLowBattery")
    deviceHasLowBattery("DeviceHasLowBattery");

    companion object {
        /**
         * Matches value exactly and case-sensitively, and returns null when no entry's value
         * equals findValue.
         */
        fun findByValue(findValue: String): EventType? {
            return values().find { it.value == findValue }
        }
    }
}
