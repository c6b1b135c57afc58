/*
 * Access error codes from -1 to 5. Gson reads and writes each entry as its numeric string, which
 * matches the entry's Int value.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

 enum class AccessError(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    vehicleNotFound(0),

    @SerializedName("1")
    vehicleNoAccess(1),

    @SerializedName("2")
    deviceNotFound(2),

    @SerializedName("3")
    deviceNoAccess(3),

    @SerializedName("4")
    deviceNotInstalled(4),

    @SerializedName("5")
    driverAlreadyExists(5)
}
