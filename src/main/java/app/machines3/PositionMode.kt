/*
 * Position modes whose Gson serialized names are the strings 0, 1 and 2, matching each value.
 */
package app.machines3

import com.google.gson.annotations.SerializedName

enum class PositionMode(val value: Int) {
    @SerializedName("0")
    defaultMode(0),
    @SerializedName("1")
    stealthMode(1),
    @SerializedName("2")
    unknownPositionMode(2)
}
