/*
 * Pairs organization input data with a device for Gson, under the JSON keys
 * OrganizationsInputDataContainer and Device.
 */
package app.device.organizations

import app.device.Device
import com.google.gson.annotations.SerializedName
import organizations.OrganizationsInputDataContainer

data class DeviceOrganizationsInputDataContainer(
    @SerializedName("OrganizationsInputDataContainer")
    val organizationsInputDataContainer: OrganizationsInputDataContainer,
    @SerializedName("Device")
    val device: Device
)
