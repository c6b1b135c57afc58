/*
 * Declares the trip-side calls. Each returns one Single that delivers either a result or an error
 * once it is subscribed to. Eleven calls take no arguments. The rest pass ids, dates, codes, a
 * platform, notification lists or a server config. The return types do not always follow the
 * method names, so the type shows what each call yields.
 */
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
import io.reactivex.Single

/**
 * Every call returns its result wrapped in Single.
 */
interface TripApi {

    /**
     * For these getters, the return types (profile, notification settings, companies, messages,
     * search filter) show what is fetched more reliably than the names do.
     */
    fun getTripSummary(): Single<UserProfile>
    fun getTripCount(): Single<Int>
    fun getTripSettings(): Single<MachineNotificationSettings>
    fun getTripEntries(): Single<List<Company2>>
    fun getAttachments(): Single<List<Message>>
    fun getTripId(): Single<String>
    fun getTripName(): Single<String>
    fun getReceipts(): Single<List<Message>>
    fun getTripStatus(): Single<SearchFilterType>
    fun isSynced(): Single<Boolean>
    fun createTrip(
        periodType: ReportPeriodType,
        id: Int,
        date: Date, machine: MachineWithPosition): Single<Boolean>

    /**
     * vehicleId, mileageCostType and registrationNumber accept null. The result is a
     * RegisterResult, not a Boolean.
     */
    fun createEntry(
        id: Int,
        payloadType: UserRole,
        entries: List<ApplicationModule>,
        vehicleId: String?,
        mileageCostType: String?,
        registrationNumber: String?
    ):

            Single<RegisterResult>

    fun checkCode(code: String): Single<Boolean>
    fun isLocked(date: Date, id: Int): Single<Boolean>
    fun getDetails(platform: MobilePlatform): Single<ThemeSettings>
    /**
     * Sends two setting lists, a MachineSelection and a list of integer ids together in one call.
     */
    fun submitTrip(
        notificationSettings: List<NotificationSetting>,
        notificationLog: List<NotificationTypeSetting>,
        interpretation: MachineSelection,
        notifications: List<Int>
    ): Single<Boolean>

    fun updateFlags(error: Boolean, registry: Boolean): Single<Boolean>
    /**
     * Both bounds accept null, as do those of getItemsBetween. Only the implementation decides
     * what a null bound means.
     */
    fun getTripsBetween(start: Date?, end: Date?): Single<List<Machine>>
    fun getItemsBetween(start: Date?, end: Date?): Single<List<MachineRegistration>>
    fun isOffline(): Single<Boolean>
    fun isRegistered(code: String): Single<Boolean>
    /**
     * Yields a CreateUserResult built from a ServerConfig, an id, a code and a name.
     */
    fun getRoute(
        config: ServerConfig,
        id: Int,
        code: String,
        name: String
    ):

            Single<CreateUserResult>

    /**
     * Takes a NotificationType along with the id and returns only a Boolean.
     */
    fun deleteEntry(
        id: Int,
        notificationType: NotificationType): Single<Boolean>

    fun isExpired(date: Date): Single<Boolean>
}
