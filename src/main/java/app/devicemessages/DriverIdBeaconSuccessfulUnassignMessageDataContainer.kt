/*
 * Pairs the unassigned driver ID beacon with a user name that may be null.
 */
package app.devicemessages

import app.model5.Beacon

data class DriverIdBeaconSuccessfulUnassignMessageDataContainer(
    val driverIdBeacon : Beacon,
    val userName   : String?
)
