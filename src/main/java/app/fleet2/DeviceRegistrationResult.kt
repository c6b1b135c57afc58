/*
 * Outcomes of registering a device, where 1 is the only success and the other codes are refusals
 * or unspecified.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class DeviceRegistrationResult(val value: Int) {

    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    notAllowed (0),

    @SerializedName("1")
    success (1),

    @SerializedName("2")
    deviceAlreadyUsedForCreating (2),

    @SerializedName("3")
    deviceNotAllowedForCreating (3) }
