/*
 * Holds a device with its machine description and driver name. equals, hashCode and toString cover
 * all three fields, so equal containers always hash alike.
 */
package app.devicemessages

import app.device.Device

class MoveDeviceWithPersonalUsageDataContainer(
    val device: Device,
    val machineDescription: String?,
    val driverName: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is app.devicemessages.MoveDeviceWithPersonalUsageDataContainer) return false

        if (device != other.device) return false
        if (machineDescription != other.machineDescription) return false
        if (driverName != other.driverName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = device.hashCode()
        result = 31 * result + (machineDescription?.hashCode() ?: 0)
        // Both nullable fields hash as 0 when null, so equal devices with null description and
        // driver give equal hashes.
        result = 31 * result + (driverName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MelreFenForVehicleWithPersonalUsageDataContainer(device=$device, machineDescription=$machineDescription, driverName=$driverName)"
    }
}
