/*
 * Narrows lists of devices, or of any Device subtype, by a case-insensitive text search or by
 * compatibility.
 */
package app.devices2

import app.device.Device
import app.mapping.getDeviceTypeKey
import app.mapping.isCompatible

class DeviceFilter {

    /**
     * Keeps devices whose name or device type key contains search, ignoring case. A null or empty
     * search returns the input list as is, and null fields never match.
     */
    fun <T : Device> filterByNameOrSerial(devicesList: List<T>, search: String?): List<T> {
        if (search.isNullOrEmpty()) return devicesList
        return devicesList.filter {
            (it.name?.contains(search, true) ?: false) ||
                    (it.getDeviceTypeKey()?.contains(search, true) ?: false)
        }
    }

    /**
     * Works like filterByNameOrSerial but also matches the machine's description or registration
     * number; for example, search "ab" keeps a device whose registration number is "XAB1".
     */
    fun <T : Device> filterByNameSerialOrVehicle(devicesList: List<T>, search: String?): List<T> {
        if (search.isNullOrEmpty()) return devicesList
        return devicesList.filter {
            (it.name?.contains(search, true) ?: false) ||
                    (it.getDeviceTypeKey()?.contains(search, true) ?: false) ||
                    (it.machine?.description?.contains(search, true) ?: false) ||
                    (it.machine?.registrationNumber?.contains(search, true) ?: false)
        }
    }

    /**
     * Keeps only devices for which isCompatible() returns true.
     */
    fun filterActive(devicesList: List<Device>): List<Device> {
        return devicesList.filter { it.isCompatible() }
    }
}
