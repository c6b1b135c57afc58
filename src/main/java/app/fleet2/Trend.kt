/*
 * Gives a direction of change as the codes 0 to 3. unknown is the last code, 3, not -1.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class Trend(val value: Int) {
    @SerializedName("0") improving(0),
    @SerializedName("1") steady(1),
    @SerializedName("2") decreasing(2),
    @SerializedName("3") unknown(3),
}
