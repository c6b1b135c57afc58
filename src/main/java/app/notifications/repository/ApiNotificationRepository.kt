package app.notifications.repository

import app.api2.DriverIdentityService
import app.model5.Beacon
import app.model5.DriverProfile
import nz.i_2

/**
 * Each method forwards to exactly one DriverIdentityService call, with its arguments in the same
 * order.
 */
class ApiNotificationRepository(
    private val apiDriverIdentity: DriverIdentityService
) : NotificationRepository {
    override fun getNotificationSettings(machineId: Int): i_2<List<Beacon>> =
        apiDriverIdentity.getAssignedWelsaTro(DriverIdentityService.GetAssignedWelsaTroBody(machineId))

    override fun getMachines(userId: Int?): i_2<List<DriverProfile>> =
        apiDriverIdentity.getUsers(DriverIdentityService.GetUsersBody(userId))

    /**
     * Delegates to assignDriverIdBeacon, with machineId first and then personId.
     */
    override fun setMachineNotificationEnabled(machineId: Int, personId: Int): i_2<Boolean> =
        apiDriverIdentity.assignDriverIdBeacon(DriverIdentityService.AssignDriverIdBeaconBody(machineId, personId))

    /**
     * Delegates to unassignDriverIdBeacon, with notificationTypeId first and then personId.
     */
    override fun setNotificationTypeEnabled(notificationTypeId: Int, personId: Int): i_2<Boolean> =
        apiDriverIdentity.unassignDriverIdBeacon(DriverIdentityService.UnassignDriverIdBeaconBody(notificationTypeId, personId))

    override fun getNotificationSetting(personId: Int): i_2<Beacon> =
        apiDriverIdentity.getDriverIdBeacon(DriverIdentityService.GetDriverIdBeaconBody(personId))
}
