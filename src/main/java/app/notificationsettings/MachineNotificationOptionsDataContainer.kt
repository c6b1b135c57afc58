package app.notificationsettings

import app.fleet2.MachineSelection
import app.machines3.SelectedUnitHolder
import ww.c_2

/**
 * Defaults give an empty list and an unspecified selection when values are not supplied.
 */
data class MachineNotificationOptionsDataContainer
constructor(
        @c_2("NotificationOptionItemsList") val notificationOptionItemsList: List<SelectedUnitHolder> = listOf(),
        @c_2("NotificationOptionType") val notificationOptionType: MachineSelection = MachineSelection.unspecified
)
