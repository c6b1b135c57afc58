/*
 * Login method codes for Gson. Here -1 means unknown, and values jump from -1 to 1, so no entry
 * matches "0".
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

 enum class LoginMethod(val value: Int) {
    @SerializedName("-1")
    unknown(-1),

    @SerializedName("1")
    carPoolBooking(1),

    @SerializedName("2")
    rfId(2),

    @SerializedName("3")
    driverIdLight(3),

    @SerializedName("4")
    defaultLogin(4),

    @SerializedName("5")
    driverIdBleTag(5)
}
