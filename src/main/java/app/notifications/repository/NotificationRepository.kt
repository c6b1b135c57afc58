package app.notifications.repository

import app.model5.Beacon
import app.model5.DriverProfile
import nz.i_2

/**
 * Every call returns an i_2 wrapper. getMachines accepts a null userId.
 */
interface NotificationRepository {
    fun getNotificationSettings(machineId: Int): i_2<List<Beacon>>
    fun getMachines(userId: Int?): i_2<List<DriverProfile>>
    fun setMachineNotificationEnabled(machineId: Int, personId: Int): i_2<Boolean>
    fun setNotificationTypeEnabled(notificationTypeId: Int, personId: Int): i_2<Boolean>
    fun getNotificationSetting(personId: Int): i_2<Beacon>
}
