package app.notifications.model

import app.fleet2.Machine
import app.fleet2.MachineSelection
import kotlin.collections.emptyList
import ww.c_2

class MachineNotificationSettings {
    @c_2("IsMachineNotificationOptionEnabled")
    var isMachineNotificationOptionEnabled: Boolean = false
        private set

    /**
     * The only field with a public setter. It defaults to unspecified.
     */
    @c_2("MachineNotificationOption")
    var machineNotificationOption: MachineSelection = MachineSelection.unspecified

    /**
     * The lists start empty, so reading them before they are populated yields no entries.
     */
    @c_2("Notifications")
    var notifications: List<NotificationSetting> = emptyList()
        private set

    @c_2("NotificationTypes")
    var notificationTypes: List<NotificationTypeSetting> = emptyList()
        private set

    @c_2("Machines")
    var equipment: List<Machine> = emptyList()
        private set
}
