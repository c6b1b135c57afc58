/*
 * Contract for reading and changing notification data by machine, person or notification type. The
 * results are Beacon, DriverProfile and Boolean values.
 */
package app.notifications.repository

import app.model5.Beacon
import app.model5.DriverProfile
import io.reactivex.Single

/**
 * Every call returns an Single wrapper. getMachines accepts a null userId.
 */
interface NotificationRepository {
    /**
     * Returns a list of Beacon for one machine id.
     */
    fun getNotificationSettings(machineId: Int): Single<List<Beacon>>
    fun getMachines(userId: Int?): Single<List<DriverProfile>>
    /**
     * The two setters take an id plus a personId and return a Boolean result.
     */
    fun setMachineNotificationEnabled(machineId: Int, personId: Int): Single<Boolean>
    fun setNotificationTypeEnabled(notificationTypeId: Int, personId: Int): Single<Boolean>
    fun getNotificationSetting(personId: Int): Single<Beacon>
}
