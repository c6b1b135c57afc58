/*
 * Gson model for a push payload whose JSON key MachineId fills machineId.
 */
package app.notification2

import com.google.gson.annotations.SerializedName

data class DeviceEventPNPayload(
    @SerializedName("MachineId")
    val machineId: Int
)
