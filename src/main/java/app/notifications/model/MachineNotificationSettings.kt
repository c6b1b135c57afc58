/*
 * Gson model of a machine's notification settings, where each SerializedName gives the JSON key.
 * Lists default to empty and the flag to false. Every property except machineNotificationOption
 * has a private setter, so code outside the class can only read them.
 */
package app.notifications.model

import app.fleet2.Machine
import app.fleet2.MachineSelection
import kotlin.collections.emptyList
import com.google.gson.annotations.SerializedName

class MachineNotificationSettings {
    @SerializedName("IsMachineNotificationOptionEnabled")
    var isMachineNotificationOptionEnabled: Boolean = false
        private set

    @SerializedName("MachineNotificationOption")
    var machineNotificationOption: MachineSelection = MachineSelection.unspecified

    @SerializedName("Notifications")
    var notifications: List<NotificationSetting> = emptyList()
        private set

    @SerializedName("NotificationTypes")
    var notificationTypes: List<NotificationTypeSetting> = emptyList()
        private set

    @SerializedName("Machines")
    var equipment: List<Machine> = emptyList()
        private set
}
