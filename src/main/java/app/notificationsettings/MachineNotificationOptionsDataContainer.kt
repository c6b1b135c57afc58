/*
 * Carries the option items and their selection type to the options list as Gson JSON. The
 * SerializedName keys fix the JSON names, and the defaults give an empty list and an unspecified
 * type.
 */
package app.notificationsettings

import app.fleet2.MachineSelection
import app.machines3.SelectedUnitHolder
import com.google.gson.annotations.SerializedName

data class MachineNotificationOptionsDataContainer
constructor(
        @SerializedName("NotificationOptionItemsList") val notificationOptionItemsList: List<SelectedUnitHolder> = listOf(),
        @SerializedName("NotificationOptionType") val notificationOptionType: MachineSelection = MachineSelection.unspecified
)
