/*
 * Device error states with integer codes; Gson reads and writes each one as its numeric string,
 * with "0" meaning no error.
 */
package app.machines3

import com.google.gson.annotations.SerializedName

enum class DeviceErrorCode(val value: Int) {
    @SerializedName("0") none(0),
    @SerializedName("1") deviceUnplugged(1),
    @SerializedName("2") deviceUnpluggedAndLostCommunication(2),
    @SerializedName("3") deviceLostCommunication(3),
    @SerializedName("4") deviceNeverCommunicated(4),
    @SerializedName("5") deviceNotInstalled(5)
}
