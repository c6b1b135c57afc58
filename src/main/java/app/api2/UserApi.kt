/*
 * Describes the user web service as a Retrofit interface: each method POSTs to a fixed path under
 * /ExternalServices/User.asmx and returns an RxJava Single of the decoded reply. Calls that need
 * input take one nested body data class, and the others send no body at all. Body classes keep
 * private properties whose JSON keys come from @SerializedName, so Gson reads them by reflection
 * even though other Kotlin code cannot. Nothing here holds state, and any order between calls is
 * left to the callers.
 */
package app.api2

import app.fleet2.Company2
import app.fleet2.Machine
import app.fleet2.MachineWithPosition
import app.model3.DriverStatusHolder
import app.model3.MachineRegistration
import app.model3.MachineStatusHolder
import app.model3.ThemeSettings
import app.notifications.model.MachineNotificationSettings
import app.notifications.model.Message
import app.profile.UserProfile
import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface UserApi {
    /**
     * Both dates are nullable Strings passed through unchanged. No format is checked here, so
     * callers must send text the server can parse.
     */
    @POST("/ExternalServices/User.asmx/GetVehiclesDrivenForPeriod")
    fun getVehiclesDrivenForPeriod(
        @Body data: GetVehiclesDrivenForPeriodBody
    ): Single<List<Machine>>

    @POST("/ExternalServices/User.asmx/SetNotificationAsRead")
    fun setNotificationAsRead(@Body data: SetNotificationAsReadBody): Single<Boolean>

    @POST("/ExternalServices/User.asmx/GetUserSettings")
    fun getUserSettings(): Single<UserProfile>

    @POST("/ExternalServices/User.asmx/GetUnreadNotificationsCount")
    fun getUnreadNotificationsCount(): Single<Int>

    @POST("/ExternalServices/User.asmx/SetUserLanguage")
    fun setUserLanguage(
        @Body setUserLanguageBody: SetUserLanguageBody
    ): Single<Boolean>

    @POST("/ExternalServices/User.asmx/GetUserNotificationSettings")
    fun getUserNotificationSettings(): Single<MachineNotificationSettings>

    @POST("/ExternalServices/User.asmx/GetUserCompanies")
    fun getUserCompanies(): Single<List<Company2>>

    @POST("/ExternalServices/User.asmx/UpdateNotificationsReadTime")
    fun updateNotificationsReadTime(): Single<List<Message>>

    @POST("/ExternalServices/User.asmx/GetEulaReadMoreUrl")
    fun getEulaReadMoreUrl(): Single<String>

    @POST("/ExternalServices/User.asmx/GetEulaWebUrl")
    fun getEulaWebUrl(): Single<String>

    @POST("/ExternalServices/User.asmx/GetNotifications")
    fun getNotifications(): Single<List<Message>>

    /**
     * Posts to the same SetAsDriverForPoolVehicle path as setAsDriverForPoolVehicle below. Its
     * body holds only machineId, so this request carries no logout type, trip count or untilDate.
     */
    @POST("/ExternalServices/User.asmx/SetAsDriverForPoolVehicle")
    fun logoutAsDriverFromPoolVehicle(
        @Body logoutAsDriverFromPoolVehicleBody: LogoutAsDriverFromPoolVehicleBody
    ): Single<Boolean>

    @POST("/ExternalServices/User.asmx/SetAsDriverForPoolVehicle")
    fun setAsDriverForPoolVehicle(
        @Body setAsDriverForPoolVehicleBody: SetAsDriverForPoolVehicleBody
    ): Single<Boolean>

    @POST("/ExternalServices/User.asmx/UserApprovesEula")
    fun userApprovesEula(
        @Body userApprovesEulaBody: UserApprovesEulaBody
    ): Single<Boolean>

    @POST("/ExternalServices/User.asmx/SetUserNotificationSettings")
    fun setUserNotificationSettings(
        @Body setUserNotificationSettingsBody: SetUserNotificationSettingsBody
    ): Single<Boolean>

    /**
     * The reply is decoded as a MachineStatusHolder rather than a Boolean, unlike the other
     * setter-style calls.
     */
    @POST("/ExternalServices/User.asmx/CreateUserForDevice")
    fun createUserForDevice(
        @Body createUserForDeviceBody: CreateUserForDeviceBody
    ): Single<MachineStatusHolder>

    @POST("/ExternalServices/User.asmx/SetUserEmail")
    fun setUserEmail(
        @Body setUserEmailBody: SetUserEmailBody
    ): Single<Boolean>

    @POST("/ExternalServices/User.asmx/GetPoolVehicleLogoutSettingsForDriver")
    fun getPoolVehicleLogoutSettingsForDriver(): Single<MachineWithPosition>

    @POST("/ExternalServices/User.asmx/GetUsersOverviews")
    fun getUsersOverviews(
        @Body getUsersOverviewsBody: GetUsersOverviewsBody
    ): Single<List<MachineRegistration>>

    @POST("/ExternalServices/User.asmx/SetAsDriverForVehicle")
    fun setAsDriverForVehicle(
        @Body setAsDriverForVehicleBody: SetAsDriverForVehicleBody
    ): Single<Boolean>

    /**
     * Takes no argument, so the request itself names no user or id.
     */
    @POST("/ExternalServices/User.asmx/DeleteUser")
    fun deleteUser(): Single<Boolean>

    @POST("/ExternalServices/User.asmx/CreateUser")
    fun createUser(
        @Body createUserBody: CreateUserBody
    ): Single<DriverStatusHolder>

    @POST("/ExternalServices/User.asmx/GetUserIntercomData")
    fun getUserIntercomData(
        @Body getUserIntercomDataBody: GetUserIntercomDataBody
    ): Single<ThemeSettings>

    /**
     * With Gson's default settings, a null date drops its key from the JSON instead of sending
     * null.
     */
    data class GetVehiclesDrivenForPeriodBody(
        @SerializedName("startLocalDate")
        private val startLocalDate: String?,

        @SerializedName("endLocalDate")
        private val endLocalDate: String?,
    )

    data class SetNotificationAsReadBody(
        @SerializedName("notificationId")
        private val notificationId: Int,

        @SerializedName("messageType")
        private val messageType: Int
    )

    data class LogoutAsDriverFromPoolVehicleBody(
        @SerializedName("machineId")
        private val machineId: Int,
    )

    /**
     * All four properties are non-null, so every request carries a logout type, a trip count, an
     * untilDate string and a machineId.
     */
    data class SetAsDriverForPoolVehicleBody(
        @SerializedName("automaticallyDriverLogoutType")
        private val automaticallyDriverLogoutType: Int,

        @SerializedName("tripCount")
        private val tripCount: Int,

        @SerializedName("untilDate")
        private val untilDate: String,

        @SerializedName("machineId")
        private val machineId: Int
    )

    data class UserApprovesEulaBody(
        @SerializedName("approves")
        private val approves: Boolean,

        @SerializedName("allowContact")
        private val allowContact: Boolean
    )

    /**
     * The Kotlin name languageId is written under the key "language", while
     * CreateUserForDeviceBody sends the same property name under "languageId".
     */
    data class SetUserLanguageBody(
        @SerializedName("language")
        private val languageId: String,
    )

    /**
     * Property names differ from the JSON keys: notificationSettings goes out as "notifications"
     * and notificationDeliverySettings as "notificationTypes". An empty list is still sent as []
     * rather than being left out.
     */
    data class SetUserNotificationSettingsBody(
        @SerializedName("notifications")
        private val notificationSettings: List<NotificationSettingBody>,

        @SerializedName("notificationTypes")
        private val notificationDeliverySettings: List<NotificationDeliverySettingBody>,

        @SerializedName("machineNotificationOption")
        private val machineNotificationOptionType: Int,

        @SerializedName("machineIds")
        private val machineIds: List<Int>

    )

    /**
     * userEmail is written under the key "email". All three values are required.
     */
    data class CreateUserForDeviceBody(
        @SerializedName("deviceId")
        private val deviceId: Int,

        @SerializedName("email")
        private val userEmail: String,

        @SerializedName("languageId")
        private val languageId: String
    )

    data class SetUserEmailBody(
        @SerializedName("email")
        private val email: String
    )

    data class GetUsersOverviewsBody(
        @SerializedName("startLocalDate")
        private val startLocalDate: String?,

        @SerializedName("endLocalDate")
        private val endLocalDate: String?
    )

    /**
     * removeAtTime is a required String sent without parsing, so its format is whatever the caller
     * passes.
     */
    data class SetAsDriverForVehicleBody(
        @SerializedName("removeAtTime")
        private val removeAtTime: String,

        @SerializedName("machineId")
        private val machineId: Int
    )

    /**
     * companyId, userType and modules are always sent. The name and email properties may be null;
     * with Gson's defaults, a request with all three null carries only the first three keys.
     */
    data class CreateUserBody(
        @SerializedName("companyId")
        private val companyId: Int,

        @SerializedName("userType")
        private val userType: Int,

        @SerializedName("modules")
        private val modulesList: List<Int>,

        @SerializedName("firstName")
        private val firstName: String?,

        @SerializedName("lastName")
        private val lastName: String?,

        @SerializedName("email")
        private val userEmail: String?
    )

    data class GetUserIntercomDataBody(
        @SerializedName("platformType")
        private val platformType: Int
    )
}
