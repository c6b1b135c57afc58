/*
 * Holds all machines plus the selected subset for the machines list. Both lists default to empty,
 * and the SerializedName keys name them in JSON.
 */
package app.notificationsettings

import app.fleet2.Machine
import com.google.gson.annotations.SerializedName

data class NotificationSettingsMachinesDataContainer(
       @SerializedName("MachinesList") val machinesList: List<Machine> = listOf(),
       @SerializedName("SelectedMachinesList") val selectedMachinesList: List<Machine> = listOf()
)
