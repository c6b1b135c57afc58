/*
 * Declares the authentication contract: synchronous accessors for stored tokens, user info,
 * identity provider and login state, plus RxJava Single calls for server discovery, password,
 * token and SSO login, password changes, version checks and logout. Several implementations of
 * these calls write results back into the session inside their pipelines, so those updates happen
 * only once the returned Single is subscribed and succeeds.
 */
package app.auth3

import app.auth.model.AuthConfig
import app.auth.model.TokenResponse
import app.fleet2.IdentityProvider
import app.fleet2.UserSession
import app.model4.AuthData
import app.model4.ServerConfig
import app.model4.VersionInfo
import com.google.gson.JsonObject
import io.reactivex.Single

internal interface AuthRepository {

    val accessToken: TokenResponse?

    val refreshToken: TokenResponse?

    val userInfo: AuthConfig?

    val loginType: IdentityProvider?

    fun setToken(token: TokenResponse)

    fun setUserInfo(config: AuthConfig?)

    /**
     * In the implementation this reports whether the session has a selected server, not whether
     * any token is held.
     */
    val isLoggedIn: Boolean

    val isExternalProvider: Boolean

    fun setDeviceCode(deviceCode: String?)

    /**
     * Only notifies the server and drops the stored push token when the server answers true;
     * ending the local session is the separate clearSession call.
     */
    fun logout(): Single<Boolean>

    fun clearSession()

    fun findServersByDevice(deviceCode: String): Single<List<ServerConfig>>

    fun fetchServersByCredentials(login: String, password: String): Single<List<ServerConfig>>

    fun getDeviceServers(deviceCode: String): Single<List<ServerConfig>>

    fun login(login: String, password: String, server: ServerConfig): Single<AuthData>

    fun sendNotification(message: String): Single<Boolean>

    fun ssoLogin(serverUrl: String, ssoId: String, ssoUserData: JsonObject): Single<ServerConfig>

    fun loginByToken(serverUrl: String, login: String, authenticationToken: String): Single<AuthData>

    fun getAppInfo(appId: String): Single<VersionInfo>

    fun getUserCodeStatus(targetUserCode: String): Single<UserSession>

    fun updateLogin(identityProvider: IdentityProvider?, login: String?): Single<AuthData>

    fun getServersForLogin(login: String): Single<List<ServerConfig>>

    fun checkAppVersion(appId: String, appVersion: String): Single<Boolean>

    fun getAuthMethods(baseUrl: String, authType: String): Single<List<AuthConfig>>

    fun getAuthenticationType(server: ServerConfig, login: String): Single<IdentityProvider>

    fun checkUserExists(login: String, baseUrl: String): Single<Boolean>

    fun saveServerUrl(url: String?)

    fun getServerUrl(): String

    fun getServers(login: String): Single<List<ServerConfig>>

    fun changePassword(currentPassword: String, newPassword: String): Single<Boolean>

    fun getNewApiUrl(): Single<String>
}
