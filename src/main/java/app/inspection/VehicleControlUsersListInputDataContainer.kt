/*
 * Gson-mapped input for the users list: a required machine and an optional selected user.
 */
package app.inspection

import com.google.gson.annotations.SerializedName

import app.fleet2.Machine
import app.model3.MachineWithIds

data class VehicleControlUsersListInputDataContainer(
    @SerializedName("Machine") val machine: Machine,
    @SerializedName("SelectedUser") val selectedUser: MachineWithIds?
)
