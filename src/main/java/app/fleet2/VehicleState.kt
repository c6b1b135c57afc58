/*
 * Vehicle state codes -1 to 3, carried by Gson as numeric strings that match their Int values.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

 enum class VehicleState(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    unknown(0),

    @SerializedName("1")
    operational(1),

    @SerializedName("2")
    nonOperational(2),

    @SerializedName("3")
    oldVehicle(3)
}
