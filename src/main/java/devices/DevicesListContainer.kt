/*
 * Pairs a device list with a flag asking the view to scroll to the top.
 */
package devices

import app.device.Device

data class DevicesListContainer(
    val devicesList: List<Device> = emptyList(),
    val shouldScrollToTop: Boolean = false
)
