/*
 * Gson-mapped control mode whose constants are read from the JSON strings "0", "1" and "2".
 */
package app.machines3

import app.fleet2.Machine
import app.model3.MachineWithIds
import com.google.gson.annotations.SerializedName

enum class ControlMode(val value: Int)
{
    @SerializedName("0")
    unspecified(0),

    @SerializedName("1")
    machineMode(1),

    @SerializedName("2")
    userMode(2),
    ;

    /**
     * Enum constants are single instances, so these values are shared wherever the same mode is
     * used.
     */
    @SerializedName("Machine")
    var machine: Machine? = null

    @SerializedName("User")
    var user: MachineWithIds? = null
}
