/*
 * Return status codes -1 to 1 for Gson, plus an infix lookup from an Int.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

 enum class ReturnStatus(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    returned(0),

    @SerializedName("1")
    ready(1);

    companion object {
         /**
          * Scans the entries by value; for example, ReturnStatus fromValue 1 gives ready, and 7
          * gives null.
          */
         infix fun fromValue(value: Int) = values().find { it.value == value }
    }
}
