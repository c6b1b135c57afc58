/*
 * Declares the Retrofit contract for the authentication web service, together with the request
 * bodies it posts. Each method sends one nested body class as the JSON body of a POST to its own
 * endpoint; SSO login sends a raw JSON object instead. Each method returns an RxJava Single that
 * emits the decoded response or an error. The body classes hold only private values whose JSON
 * keys come from their SerializedName annotations. No method here depends on another, so any call
 * order is left to callers.
 */
package app.api2

import app.auth.model.AuthConfig
import app.fleet2.UserSession
import app.model4.AuthenticationData
import app.model4.ServerConfig
import app.model4.UserInfo2
import app.model4.VersionInfo
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Every path begins with a slash, so Retrofit resolves it against the host of the base URL and
 * drops any path segment the base URL carries.
 */
interface AuthenticationApi {

    /**
     * With Retrofit's RxJava call adapter, building the Single does not contact the server. The
     * POST goes out on subscription, and each new subscription sends it again.
     */
    @POST("/ExternalServices/Authentication.asmx/GetUserServers")
    fun getUserServers(@Body body: GetUserServersBody): Single<List<ServerConfig>>

    @POST("/ExternalServices/Authentication.asmx/CreatePasswordResetEmail")
    fun createPasswordResetEmail(@Body body: CreatePasswordResetEmailBody): Single<Boolean>

    @POST("/ExternalServices/Authentication.asmx/GetApplicationVersionInformation")
    fun getApplicationVersionInformation(@Body body: GetApplicationVersionInformationBody): Single<VersionInfo>

    @POST("/ExternalServices/Authentication.asmx/CheckServerForPasswordResetEmail")
    fun checkServerForPasswordResetEmail(@Body body: GetPasswordResetServersBody): Single<List<ServerConfig>>

    @POST("/ExternalServices/Authentication.asmx/UpdateLoginInfo")
    fun updateLoginInfo(@Body body: UpdateLoginInfoBody): Single<UserInfo2>

    @POST("/ExternalServices/Authentication.asmx/WriteActionLogEntry")
    fun writeActionLogEntry(@Body body: WriteActionLogEntryBody): Single<Boolean>

    @POST("/ExternalServices/Authentication.asmx/GetDeviceServersForGlobalInstall")
    fun getDeviceServersForGlobalInstall(@Body body: GetDeviceServersForGlobalInstallBody): Single<List<ServerConfig>>

    @POST("/ExternalServices/Authentication.asmx/GetAuthenticationServers")
    fun getAuthenticationServers(@Body body: GetAuthenticationServersBody): Single<List<ServerConfig>>

    @POST("/ExternalServices/Authentication.asmx/LoginByToken")
    fun loginByToken(@Body body: LoginByTokenBody): Single<UserInfo2>

    @POST("/ExternalServices/Authentication.asmx/LogOut")
    fun logOut(@Body body: LogoutFromServerBody): Single<Boolean>

    /**
     * Takes an untyped Gson JsonObject, so its JSON keys are whatever the caller puts in it rather
     * than being fixed by a body class.
     */
    @POST("/ExternalServices/Authentication.asmx/SsoLogin")
    fun ssoLogin(@Body body: JsonObject): Single<ServerConfig>

    @POST("/ExternalServices/Authentication.asmx/GetAuthenticationType")
    fun getAuthenticationType(@Body body: GetAuthenticationTypeBody): Single<AuthenticationData>

    @POST("/ExternalServices/Authentication.asmx/GetNewApiUrl")
    fun getNewApiUrl(@Body body: GetNewApiUrlBody): Single<String>

    @POST("/ExternalServices/Authentication.asmx/GetUserSystemInfo")
    fun getUserSystemInfo(@Body body: GetUserSystemInfoBody): Single<UserSession>

    @POST("/ExternalServices/Authentication.asmx/ReportApplicationStartup")
    fun reportApplicationStartup(@Body body: ReportApplicationStartupBody): Single<Boolean>

    @POST("/ExternalServices/Authentication.asmx/GetSsoCompanies")
    fun getSsoCompanies(@Body body: GetSsoCompaniesBody): Single<List<AuthConfig>>

    @POST("/ExternalServices/Authentication.asmx/GetDeviceServers")
    fun getDeviceServers(@Body body: GetDeviceServersBody): Single<List<ServerConfig>>

    @POST("/ExternalServices/Authentication.asmx/UpdatePassword")
    fun updatePassword(@Body body: UpdatePasswordBody): Single<Boolean>

    @POST("/ExternalServices/Authentication.asmx/Login")
    fun login(@Body body: LoginBody): Single<UserInfo2>

    /**
     * The properties are private, so Kotlin callers can only construct these bodies. Gson still
     * reads the fields by reflection when serializing them.
     */
    data class LoginBody(@SerializedName("login") private val login: String,
                         @SerializedName("password") private val password: String)

    data class GetUserSystemInfoBody(@SerializedName("targetUserCode") private val targetUserCode: String)

    data class GetAuthenticationServersBody(@SerializedName("login") private val login: String)

    data class GetDeviceServersBody(@SerializedName("deviceCode") private val deviceCode: String)

    data class GetDeviceServersForGlobalInstallBody(@SerializedName("deviceCode") private val deviceCode: String)

    data class GetUserServersBody(@SerializedName("login") private val login: String, @SerializedName("password") private val password: String)

    data class GetPasswordResetServersBody(@SerializedName("login") private val login: String)

    data class CreatePasswordResetEmailBody(@SerializedName("login") private val login: String)

    data class UpdatePasswordBody(@SerializedName("currentPassword") private val currentPassword: String,
                                  @SerializedName("newPassword") private val newPassword: String)

    /**
     * The Kotlin names are shortened, but the JSON keys stay the long ones. For example, appId =
     * "a" and appVersion = "1" are sent as {"applicationIdentifier":"a","applicationVersion":"1"}.
     */
    data class ReportApplicationStartupBody(@SerializedName("applicationIdentifier") private val appId: String,
                                            @SerializedName("applicationVersion") private val appVersion: String)

    data class GetApplicationVersionInformationBody(@SerializedName("applicationIdentifier") private val appId: String)

    /**
     * The property is named authenticationToken but is sent under the key activationToken.
     */
    data class LoginByTokenBody(@SerializedName("login") private val login: String,
                                @SerializedName("activationToken") private val authenticationToken: String)

    /**
     * tokenType is sent as a number under the key type; the meaning of its values is not defined
     * here.
     */
    data class PushDeviceTokenInputBody(@SerializedName("token") private val token: String,
                                        @SerializedName("type") private val tokenType: Int)

    /**
     * Nests the push token object, so the body has the shape
     * {"pushDeviceToken":{"token":...,"type":...}}.
     */
    data class LogoutFromServerBody(@SerializedName("pushDeviceToken") private val pushDeviceToken: PushDeviceTokenInputBody)

    /**
     * Both fields are nullable. Gson leaves null fields out of the JSON unless its instance was
     * built with serializeNulls, so by default a null authType is omitted rather than sent as
     * null.
     */
    data class UpdateLoginInfoBody(@SerializedName("authType") private val authType: Int?,
                                   @SerializedName("accessToken") private val accessToken: String?)

    /**
     * authType is a String here, while UpdateLoginInfoBody sends authType as an Int, so the same
     * key carries different JSON types in the two bodies.
     */
    data class GetSsoCompaniesBody(@SerializedName("apiKey") private val apiKey: String,
                                   @SerializedName("authType") private val authType: String)

    data class GetAuthenticationTypeBody(@SerializedName("login") private val login: String)

    data class GetNewApiUrlBody(@SerializedName("url") private val url: String)

    data class WriteActionLogEntryBody(@SerializedName("message") private val message: String)
}
