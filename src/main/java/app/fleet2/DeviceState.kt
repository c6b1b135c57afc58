/*
 * Device state codes -1 to 4. On both read and write, Gson uses each entry's numeric string, which
 * equals its Int value.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

 enum class DeviceState(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    unknown(0),

    @SerializedName("1")
    working(1),

    @SerializedName("2")
    lostCommunication(2),

    @SerializedName("3")
    unplugged(3),

    @SerializedName("4")
    notInstalled(4)
}
