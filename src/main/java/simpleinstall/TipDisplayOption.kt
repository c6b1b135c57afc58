/*
 * Tip display modes, which Gson writes and reads as the strings "0", "1" and "2".
 */
package simpleinstall

import com.google.gson.annotations.SerializedName

enum class TipDisplayOption(val value: Int) {

    @SerializedName("0")
    skip(0),

    @SerializedName("1")
    force(1),

    @SerializedName("2")
    optional(2)
}
