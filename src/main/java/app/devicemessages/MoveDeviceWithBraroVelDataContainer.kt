/*
 * Holds a device with its machine description and partner companies, and compares them by all
 * three fields. The list compares element by element in order. device is private, so only equals,
 * hashCode and toString use it.
 */
package app.devicemessages

import app.device.Device
import app.fleet2.LeasingCompany

class MoveDeviceWithBraroVelDataContainer(
    private val device: Device,
    val machineDescription: String?,
    val partnerTypes: List<LeasingCompany>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is app.devicemessages.MoveDeviceWithBraroVelDataContainer) return false

        if (device != other.device) return false
        if (machineDescription != other.machineDescription) return false
        if (partnerTypes != other.partnerTypes) return false

        return true
    }

    override fun hashCode(): Int {
        var result = device.hashCode()
        // The usual 31-multiplier combine, where a null description adds 0, so the result is 31
        // times the device hash plus 0.
        result = 31 * result + (machineDescription?.hashCode() ?: 0)
        result = 31 * result + partnerTypes.hashCode()
        return result
    }

    override fun toString(): String {
        return "MelreFenForVehicleWithBraroVelDataContainer(device=$device, machineDescription=$machineDescription, partnerTypes=$partnerTypes)"
    }
}
