/*
 * Stages 0 to 6, carried by Gson as numeric strings. Each entry's ordinal equals its value, so
 * comparing entries matches comparing values.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class PreparationState(val value: Int) {
    @SerializedName("0")
    unknown(0),

    @SerializedName("1")
    underpreparation(1),

    @SerializedName("2")
    prepared(2),

    @SerializedName("3")
    released(3),

    @SerializedName("4")
    started(4),

    @SerializedName("5")
    completed(5),

    @SerializedName("6")
    reported(6)
}
