package app.notificationsettings

import app.fleet2.Machine
import ww.c_2

/**
 * Holds all machines and the selected subset. Both lists default to empty.
 */
data class NotificationSettingsMachinesDataContainer(
       @c_2("MachinesList") val machinesList: List<Machine> = listOf(),
       @c_2("SelectedMachinesList") val selectedMachinesList: List<Machine> = listOf()
)
