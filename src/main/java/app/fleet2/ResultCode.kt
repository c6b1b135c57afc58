/*
 * Codes -1 to 5 plus 250, each carried by Gson as the string of its Int value. JSON "250" reads as
 * unknownError, while codes such as "6" match no entry.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

 enum class ResultCode(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    success(0),

    @SerializedName("1")
    deniedAccessToCompany(1),

    @SerializedName("2")
    deniedAccessToOldMachine(2),

    @SerializedName("3")
    deniedAccessToNewMachine(3),

    @SerializedName("4")
    invalidDeviceCode(4),

    @SerializedName("5")
    deviceNotFound(5),

    @SerializedName("250")
    unknownError(250)
}
