/*
 * Carries the device, its driver ID beacon and an assign-to-other-user flag.
 */
package app.devicemessages

import app.model5.Beacon

data class AssignDriverIdBeaconMessageDataContainer(
    val device: app.device.Device,
    val driverIdBeacon: Beacon,
    val shouldDisplayAssignToOtherUserAction: Boolean
)
