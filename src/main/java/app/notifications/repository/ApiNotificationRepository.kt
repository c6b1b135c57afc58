/*
 * NotificationRepository that forwards every call to DriverIdentityService. Each method wraps its
 * arguments in the request body of the service call it uses. It returns the service's Single as it
 * is, with no caching, mapping or error handling, so errors reach the subscriber unchanged.
 */
package app.notifications.repository

import app.api2.DriverIdentityService
import app.model5.Beacon
import app.model5.DriverProfile
import io.reactivex.Single

class ApiNotificationRepository(
    private val apiDriverIdentity: DriverIdentityService
) : NotificationRepository {
    /**
     * The machineId goes into GetAssignedWelsaTroBody.
     */
    override fun getNotificationSettings(machineId: Int): Single<List<Beacon>> =
        apiDriverIdentity.getAssignedWelsaTro(DriverIdentityService.GetAssignedWelsaTroBody(machineId))

    override fun getMachines(userId: Int?): Single<List<DriverProfile>> =
        apiDriverIdentity.getUsers(DriverIdentityService.GetUsersBody(userId))

    /**
     * machineId and personId go, in that order, into AssignDriverIdBeaconBody.
     */
    override fun setMachineNotificationEnabled(machineId: Int, personId: Int): Single<Boolean> =
        apiDriverIdentity.assignDriverIdBeacon(DriverIdentityService.AssignDriverIdBeaconBody(machineId, personId))

    /**
     * notificationTypeId and personId go, in that order, into UnassignDriverIdBeaconBody.
     */
    override fun setNotificationTypeEnabled(notificationTypeId: Int, personId: Int): Single<Boolean> =
        apiDriverIdentity.unassignDriverIdBeacon(DriverIdentityService.UnassignDriverIdBeaconBody(notificationTypeId, personId))

    override fun getNotificationSetting(personId: Int): Single<Beacon> =
        apiDriverIdentity.getDriverIdBeacon(DriverIdentityService.GetDriverIdBeaconBody(personId))
}
