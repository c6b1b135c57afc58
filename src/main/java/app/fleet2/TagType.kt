/*
 * Lists tag kinds as the codes 0 to 2, with unknown at 0.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class TagType(val value: Int) {
    @SerializedName("0") unknown(0),
    @SerializedName("1") beacon(1),
    @SerializedName("2") label(2),
}
