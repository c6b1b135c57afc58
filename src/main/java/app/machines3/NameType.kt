/*
 * Gson reads and writes these values as the strings "1" and "2".
 */
package app.machines3

import com.google.gson.annotations.SerializedName

enum class NameType(val value: Int) {
    @SerializedName("1")
    driverName(1),
    @SerializedName("2")
    machineName(2)
}
