/*
 * Carries an optional server configuration and a device as Gson-serialized account-creation input.
 */
package account.device

import app.device.Device
import app.model4.ServerConfig
import com.google.gson.annotations.SerializedName

data class CreateAccountDeviceInputDataContainer(
    @SerializedName("Server") val server: ServerConfig?,
    @SerializedName("Device") val device: Device
)
