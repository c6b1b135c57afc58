/*
 * Vehicle information sections, each with an integer value and a matching string Gson name, e.g.
 * JSON "4" maps to service.
 */
package app.machines3

import com.google.gson.annotations.SerializedName

enum class VehicleInfoGroupType(val value: Int)
{
    @SerializedName("0")
    vehicle(0),

    @SerializedName("1")
    owner(1),

    @SerializedName("2")
    agreements(2),

    @SerializedName("3")
    system(3),

    @SerializedName("4")
    service(4),

    @SerializedName("5")
    inspection(5),
}
