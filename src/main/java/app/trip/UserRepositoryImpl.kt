/*
 * Implements TripApi by forwarding each call to a UserApi client. Request bodies are built by
 * turning enums into their value fields and dates into strings with a fixed millisecond pattern
 * ending in a literal Z. Several calls, once the server replies, also write into the shared
 * Session: the user profile, the company id, the tenant id and tenant, and the theme settings.
 * Later readers of the session then see those values, while the other calls pass the API's Single
 * through unchanged. getRoute alone builds a UserApi for a given server through ApiClientFactory.
 */
package app.trip

import api.error.ApiErrorCode
import app.api2.NotificationDeliverySettingBody
import app.api2.NotificationSettingBody
import app.api2.UserApi
import app.api3.ApiClientFactory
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
import app.json.DateUtils2
import app.model3.MachineRegistration
import app.model3.ThemeSettings
import app.model4.ServerConfig
import app.notifications.model.Message
import app.notifications.model.MachineNotificationSettings
import app.notifications.model.NotificationSetting
import app.notifications.model.NotificationTypeSetting
import app.profile.UserProfile
import app.session.Session
import app.vehicle.PoolVehicle
import com.tortevio.unified.api.errorshandling.ApiException
import io.reactivex.Single
import java.util.Date

/**
 * apiUser serves every call except getRoute, apiCoordinator is the session that results are copied
 * into, and apiProvider creates per-server clients.
 */
class UserRepositoryImpl(private val apiUser: UserApi, private val apiCoordinator: Session, private val apiProvider: ApiClientFactory) : TripApi {

    override fun getTripSummary(): Single<UserProfile> = apiUser.getUserSettings()
        .flatMap {
            // The session is written inside flatMap, so it is already updated when subscribers
            // receive the profile.
            apiCoordinator.setUserProfile(it)
            return@flatMap Single.just(it)
        }

    override fun getTripCount(): Single<Int> = apiUser.getUnreadNotificationsCount()
        .flatMap {
            // The emitted Int is stored with setCompanyId before it is passed on, so each success
            // overwrites the session value.
            apiCoordinator.setCompanyId(it)
            return@flatMap Single.just(it)
        }

    override fun getTripSettings(): Single<MachineNotificationSettings> = apiUser.getUserNotificationSettings()

    override fun getTripEntries(): Single<List<Company2>> = apiUser.getUserCompanies()

    override fun getAttachments(): Single<List<Message>> = apiUser.updateNotificationsReadTime()

    override fun getTripId(): Single<String> = apiUser.getEulaReadMoreUrl()

    override fun getTripName(): Single<String> = apiUser.getEulaWebUrl()

    override fun getReceipts(): Single<List<Message>> = apiUser.getNotifications()

    override fun getTripStatus(): Single<PoolVehicle> = apiUser.getPoolVehicleLogoutSettingsForDriver()
        .flatMap { poolVehicle ->
            apiCoordinator.setTenantId(poolVehicle.machineId)
            // The tenant id comes from the response's machineId, and the whole response becomes
            // the tenant. A new PoolVehicle wrapping the response is emitted.
            apiCoordinator.setTenant(poolVehicle)
            Single.just(PoolVehicle(poolVehicle))
        }.onErrorResumeNext { it: Throwable ->
            // A null response means no pool vehicle is assigned
            if (it is ApiException && it.errorCode == ApiErrorCode.NULL_RESPONSE) {
                // Both session fields are cleared so no earlier tenant outlives the empty answer,
                // and PoolVehicle(null) is emitted as a success.
                apiCoordinator.setTenantId(null)
                apiCoordinator.setTenant(null)
                Single.just(PoolVehicle(null))
            } else {
                // Any other error passes downstream unchanged and leaves the session untouched.
                Single.error<PoolVehicle>(it)
            }
        }

    override fun isSynced(): Single<Boolean> = apiUser.deleteUser()

    /**
     * range is sent as tripCount. The session takes the machine as tenant only when the server
     * answers true. A false result is still emitted, with the session left unchanged.
     */
    override fun createTrip(automaticallyDriverLogoutType: ReportPeriodType, range: Int, untilDate: Date, machine: MachineWithPosition): Single<Boolean> {
        return apiUser.setAsDriverForPoolVehicle(
                UserApi.SetAsDriverForPoolVehicleBody(
                        automaticallyDriverLogoutType = automaticallyDriverLogoutType.value,
                        tripCount = range,
                        untilDate = DateUtils2.formatDate(untilDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"),
                        machineId = machine.machineId
                )
        ).flatMap { isSuccess ->
            if (isSuccess) {
                apiCoordinator.setTenantId(machine.machineId)
                apiCoordinator.setTenant(machine)
            }
            return@flatMap Single.just(isSuccess)
        }
    }

    override fun createEntry(
            companyId: Int,
            userType: UserRole,
            modulesList: List<ApplicationModule>,
            firstName: String?,
            lastName: String?,
            email: String?
    ): Single<RegisterResult> {
        // Each module maps to its value, and list order is kept.
        val mappedModuleTypes = modulesList.map { it.value }
        // A reply whose status is null becomes RegisterResult.unspecified, so callers never get a
        // null result.
        return apiUser.createUser(UserApi.CreateUserBody(companyId, userType.value, mappedModuleTypes, firstName, lastName, email))
            .flatMap { Single.just(it.status ?: RegisterResult.unspecified) }
    }

    override fun checkCode(email: String): Single<Boolean> = apiUser.setUserEmail(UserApi.SetUserEmailBody(email)).flatMap { isSuccessful ->
        if (isSuccessful) {
            // The cached profile's email is updated only after the server accepts it. If no
            // profile is cached, nothing is written, but the result is still emitted.
            apiCoordinator.getUserProfile()?.let { profile ->
                profile.email = email
                apiCoordinator.setUserProfile(profile)
            }
        }
        Single.just(isSuccessful)
    }

    override fun isLocked(removeAtTime: Date, machineId: Int): Single<Boolean> {
        // The same endpoint as isExpired, but with the caller's machine id instead of -1.
        return apiUser.setAsDriverForVehicle(UserApi.SetAsDriverForVehicleBody(DateUtils2.formatDate(removeAtTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), machineId))
    }

    override fun getDetails(platformType: MobilePlatform): Single<ThemeSettings> = apiUser.getUserIntercomData(UserApi.GetUserIntercomDataBody(platformType.value))
        .flatMap {
            // The theme settings are cached in the session before they are emitted.
            apiCoordinator.setThemeSettings(it)
            Single.just(it)
        }

    override fun submitTrip(
            notificationSettings: List<NotificationSetting>,
            notificationDeliverySettings: List<NotificationTypeSetting>,
            machineNotificationOptionType: MachineSelection,
            machineIds: List<Int>
    ): Single<Boolean> {
        // Both lists are filtered by the mappers below before sending, so the body may hold fewer
        // entries than the caller passed.
        return apiUser.setUserNotificationSettings(
                UserApi.SetUserNotificationSettingsBody(
                        notificationSettings.mapNotificationSettings(),
                        notificationDeliverySettings.mapDeliverySettings(),
                        machineNotificationOptionType.value,
                        machineIds
                )
        )
    }

    private fun List<NotificationTypeSetting>.mapDeliverySettings(): List<NotificationDeliverySettingBody> = mapNotNull {
        // The return@mapNotNull inside the constructor arguments leaves the lambda early. An entry
        // whose type or active flag is null is dropped rather than sent with a default: three
        // entries with one null active flag yield two bodies.
        NotificationDeliverySettingBody(notificationType = it.notificationType?.value ?: return@mapNotNull null, IsActive = it.active
                ?: return@mapNotNull null)
    }

    private fun List<NotificationSetting>.mapNotificationSettings(): List<NotificationSettingBody> = mapNotNull {
        // Filters the same way as mapDeliverySettings. An entry missing its name value or its
        // active flag is skipped.
        NotificationSettingBody(notificationName = it.notificationName?.value ?: return@mapNotNull null, IsActive = it.active ?: return@mapNotNull null)
    }

    override fun updateFlags(read: Boolean, agreed: Boolean): Single<Boolean> = apiUser.userApprovesEula(UserApi.UserApprovesEulaBody(read, agreed))

    override fun getTripsBetween(start: Date?, end: Date?): Single<List<Machine>> {
        // Either bound may be null. A null bound is sent as null instead of being formatted, so
        // the request can leave that end of the period open.
        return apiUser.getVehiclesDrivenForPeriod(
                UserApi.GetVehiclesDrivenForPeriodBody(
                        start?.let { DateUtils2.formatDate(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") },
                        end?.let { DateUtils2.formatDate(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") }))
    }

    override fun getItemsBetween(start: Date?, end: Date?): Single<List<MachineRegistration>> {
        // Formats nullable bounds the same way as getTripsBetween.
        return apiUser.getUsersOverviews(UserApi.GetUsersOverviewsBody(
                start?.let { DateUtils2.formatDate(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") },
                end?.let { DateUtils2.formatDate(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") }))
    }

    /**
     * The body always carries -1. The tenant fields are cleared only when the server answers true.
     */
    override fun isOffline(): Single<Boolean> = apiUser.logoutAsDriverFromPoolVehicle(UserApi.LogoutAsDriverFromPoolVehicleBody(-1)).flatMap { isSuccess ->
        if (isSuccess) {
            apiCoordinator.setTenantId(null)
            apiCoordinator.setTenant(null)
        }
        Single.just(isSuccess)
    }

    override fun isRegistered(languageId: String): Single<Boolean> = apiUser.setUserLanguage(UserApi.SetUserLanguageBody(languageId))

    override fun getRoute(server: ServerConfig, deviceId: Int, userEmail: String, languageId: String): Single<CreateUserResult> = apiProvider
            .getServiceByName(server.systemUrl, UserApi::class.java)
            .createUserForDevice(UserApi.CreateUserForDeviceBody(deviceId, userEmail, languageId))
            .flatMap { Single.just(it.status ?: CreateUserResult.unspecified) }

    override fun deleteEntry(notificationId: Int, messageType: NotificationType): Single<Boolean> = apiUser.setNotificationAsRead(UserApi.SetNotificationAsReadBody(notificationId, messageType.value))

    override fun isExpired(removeAtTime: Date): Single<Boolean> {
        // Sends -1 as the machine id, next to the formatted removeAtTime.
        return apiUser.setAsDriverForVehicle(UserApi.SetAsDriverForVehicleBody(DateUtils2.formatDate(removeAtTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), -1))
    }
}
