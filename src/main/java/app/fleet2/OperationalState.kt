/*
 * Operational states with codes -1, 0 and 1, which Gson maps through their text.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class OperationalState(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    operational(0),

    @SerializedName("1")
    outOfOrder(1)
}
