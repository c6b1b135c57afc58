/*
 * Distance classes, where 0 is unknown and 1 is a small distance.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class DistanceType(val value: Int) {
    @SerializedName("0")
    unknown(0),
    @SerializedName("1")
    smallDistance(1);
}
