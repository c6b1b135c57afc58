package app.trip

import app.fleet2.ApplicationModule
import app.fleet2.Company2
import app.fleet2.CreateUserResult
import app.fleet2.Machine
import app.fleet2.MachineSelection
import app.fleet2.MachineWithPosition
import app.fleet2.MobilePlatform
import app.fleet2.NotificationType
import app.fleet2.RegisterResult
import app.fleet2.ReportPeriodType
import app.fleet2.UserRole
import app.model3.MachineRegistration
import app.model3.ThemeSettings
import app.model4.ServerConfig
import app.notifications.model.MachineNotificationSettings
import app.notifications.model.Message
import app.notifications.model.NotificationSetting
import app.notifications.model.NotificationTypeSetting
import app.profile.UserProfile
import app.search.SearchFilterType
import java.util.Date
import nz.i_2

/**
 * Every call returns its result wrapped in i_2.
 */
interface TripApi {

    fun getTripSummary(): i_2<UserProfile>
    fun getTripCount(): i_2<Int>
    fun getTripSettings(): i_2<MachineNotificationSettings>
    fun getTripEntries(): i_2<List<Company2>>
    fun getAttachments(): i_2<List<Message>>
    fun getTripId(): i_2<String>
    fun getTripName(): i_2<String>
    fun getReceipts(): i_2<List<Message>>
    fun getTripStatus(): i_2<SearchFilterType>
    fun isSynced(): i_2<Boolean>
    /**
     * The trip is created for one period type, id, date and machine position. The Boolean is the
     * only result passed back.
     */
    fun createTrip(
        periodType: ReportPeriodType,
        id: Int,
        date: Date, machine: MachineWithPosition): i_2<Boolean>

    /**
     * vehicleId, mileageCostType and registrationNumber are plain strings here, unlike the enum
     * types used in Claim.
     */
    fun createEntry(
        id: Int,
        payloadType: UserRole,
        entries: List<ApplicationModule>,
        vehicleId: String?,
        mileageCostType: String?,
        registrationNumber: String?
    ):

            i_2<RegisterResult>

    fun checkCode(code: String): i_2<Boolean>
    fun isLocked(date: Date, id: Int): i_2<Boolean>
    fun getDetails(platform: MobilePlatform): i_2<ThemeSettings>
    /**
     * Passes two setting lists, one selection and a list of Int values together in one call.
     */
    fun submitTrip(
        notificationSettings: List<NotificationSetting>,
        notificationLog: List<NotificationTypeSetting>,
        interpretation: MachineSelection,
        notifications: List<Int>
    ): i_2<Boolean>

    fun updateFlags(error: Boolean, registry: Boolean): i_2<Boolean>
    fun getTripsBetween(start: Date?, end: Date?): i_2<List<Machine>>
    fun getItemsBetween(start: Date?, end: Date?): i_2<List<MachineRegistration>>
    fun isOffline(): i_2<Boolean>
    fun isRegistered(code: String): i_2<Boolean>
    fun getRoute(
        config: ServerConfig,
        id: Int,
        code: String,
        name: String
    ):

            i_2<CreateUserResult>

    /**
     * Returns i_2<Void>, so callers learn only that the call finished and get no value back.
     */
    fun deleteEntry(
        id: Int,
        notificationType: NotificationType): i_2<Void>

    fun isExpired(date: Date): i_2<Boolean>
}
