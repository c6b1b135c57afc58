/*
 * Sensor reading states, from noValue (0) through the threshold alarms (3 and 4).
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class SensorStatus(val value: Int) {

    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    noValue(0),

    @SerializedName("1")
    allOk(1),

    @SerializedName("2")
    oldValue(2),

    @SerializedName("3")
    aboveThreshold(3),

    @SerializedName("4")
    belowThreshold(4)
}
