/*
 * Cost kinds, where 0 is normal, 1 mileage and 2 toll.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class MileageCostType(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),
    @SerializedName("0")
    normal(0),
    @SerializedName("1")
    mileage(1),
    @SerializedName("2")
    toll(2);
}
