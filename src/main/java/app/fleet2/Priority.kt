/*
 * Priority levels spaced in steps of ten, so ordering by value matches increasing urgency.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class Priority(val value: Int){
    @SerializedName("0")
    unspecified(0),
    @SerializedName("10")
    low(10),
    @SerializedName("20")
    normal(20),
    @SerializedName("30")
    high(30),
    @SerializedName("40")
    urgent(40)
}
