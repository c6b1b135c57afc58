/*
 * Machine grouping categories, each with an integer value and a Gson name equal to that value as a
 * string, so JSON "3" maps to vehicleStatus.
 */
package app.machines3

import com.google.gson.annotations.SerializedName

enum class MachineGroupType(val value: Int)
{
    @SerializedName("0")
    manufacturer(0),

    @SerializedName("1")
    model(1),

    @SerializedName("2")
    vehicleType(2),

    @SerializedName("3")
    vehicleStatus(3),

    @SerializedName("4")
    machineDescription(4),

    @SerializedName("5")
    fleetManager(5),

    @SerializedName("6")
    deviceStatus(6),

    @SerializedName("7")
    company(7),

    @SerializedName("8")
    ownerCompany(8),

    @SerializedName("9")
    realOwnerCompany(9),
}
