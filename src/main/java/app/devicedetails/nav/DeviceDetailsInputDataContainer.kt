/*
 * Holds the device id handed to the device details screen as JSON under the "DeviceId" key;
 * equality uses only that id, and the id itself is the hash.
 */
package app.devicedetails.nav

import com.google.gson.annotations.SerializedName

class DeviceDetailsInputDataContainer(
    @SerializedName("DeviceId") val deviceId: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceDetailsInputDataContainer) return false

        return deviceId == other.deviceId
    }

    override fun hashCode(): Int {
        return deviceId
    }

    override fun toString(): String {
        return "DeviceDetailsInputDataContainer(deviceId=$deviceId)"
    }
}
