/*
 * Implements AuthRepository on top of three collaborators: the injected apiAuth client,
 * apiProvider for clients chosen by base URL or by default, and apiCoordinator, the Session that
 * holds all stored state. Most request methods wrap their arguments in an AuthenticationApi body
 * and return the Single unchanged. login, loginByToken, ssoLogin, updateLogin, changePassword,
 * getNewApiUrl and logout also write the result into the session inside the pipeline, so state
 * changes only after a successful response. Property getters read the session on every access and
 * cache nothing.
 */
package app.auth3

import app.api2.AuthenticationApi
import app.api3.ApiClientFactory
import app.auth.model.AuthConfig
import app.auth.model.TokenResponse
import app.fleet2.IdentityProvider
import app.fleet2.UserSession
import app.model4.AuthData
import app.model4.ServerConfig
import app.model4.VersionInfo
import app.modules2.Platform
import app.session.Session
import com.google.gson.JsonObject
import io.reactivex.Single

internal class AuthRepositoryImpl(
    private val apiAuth: AuthenticationApi,
    private val apiCoordinator: Session,
    private val apiProvider: ApiClientFactory,
) : AuthRepository {

    /**
     * The getters map onto differently named Session accessors: accessToken reads getPingConfig
     * while refreshToken reads getCurityConfig, so setToken, which calls setCurityConfig, changes
     * what refreshToken returns and leaves accessToken as it was.
     */
    override val accessToken: TokenResponse?
        get() = apiCoordinator.getPingConfig()

    override val refreshToken: TokenResponse?
        get() = apiCoordinator.getCurityConfig()

    override val userInfo: AuthConfig?
        get() = apiCoordinator.getAuthConfig()

    override val loginType: IdentityProvider?
        get() = apiCoordinator.getIdentityProvider()

    override fun setToken(token: TokenResponse) {
        apiCoordinator.setCurityConfig(token)
    }

    override fun setUserInfo(config: AuthConfig?) {
        apiCoordinator.setAuthConfig(config)
    }

    override val isLoggedIn: Boolean
        get() = apiCoordinator.isServerSelected()

    override val isExternalProvider: Boolean
        get() {
            // Covers null and each listed provider with no else branch, so a newly added
            // IdentityProvider value must be placed in one group before this compiles; for example
            // okta gives true, while bankId, unspecified or no stored provider give false.
            return when (loginType) {
                null,
                IdentityProvider.unspecified,
                IdentityProvider.infobric,
                IdentityProvider.autoSense,
                IdentityProvider.bankId,
                IdentityProvider.myId,
                IdentityProvider.abraxas,
                -> false

                IdentityProvider.microsoft,
                IdentityProvider.okta,
                IdentityProvider.ping,
                IdentityProvider.curity,
                -> true
            }
        }

    override fun setDeviceCode(deviceCode: String?) {
        apiCoordinator.setSessionToken(deviceCode)
    }

    override fun logout(): Single<Boolean> {
        // A missing push token becomes the empty string, so the logout request is still sent
        // rather than failing locally.
        val notificationToken = apiCoordinator.pushToken.orEmpty()
        val result = apiProvider.getService(AuthenticationApi::class.java).logOut(
            AuthenticationApi.LogoutFromServerBody(
                AuthenticationApi.PushDeviceTokenInputBody(notificationToken, Platform.android.type),
            )
        ).doOnSuccess { isSuccess ->
            if (isSuccess) {
                // Clearing only on a true reply keeps the token when the server answers false or
                // the request errors, so a later logout sends it again.
                apiCoordinator.pushToken = null
            }
        }

        return result
    }

    override fun clearSession() {
        apiCoordinator.logout()
    }

    /**
     * Uses the injected apiAuth client rather than one chosen by URL, as getUserCodeStatus,
     * updateLogin, checkAppVersion and changePassword also do.
     */
    override fun findServersByDevice(deviceCode: String): Single<List<ServerConfig>> {
        return apiAuth.getDeviceServersForGlobalInstall(
            AuthenticationApi.GetDeviceServersForGlobalInstallBody(deviceCode)
        )
    }

    override fun fetchServersByCredentials(login: String, password: String): Single<List<ServerConfig>> {
        // These lookups pick their client by the value in apiCoordinator.getBaseUrl(), not by a server
        // passed in by the caller.
        return apiProvider.getServiceByName(apiCoordinator.getBaseUrl(), AuthenticationApi::class.java)
            .getUserServers(
                AuthenticationApi.GetUserServersBody(
                    login, password,
                )
            )
    }

    override fun getDeviceServers(deviceCode: String): Single<List<ServerConfig>> {
        return apiProvider.getServiceByName(apiCoordinator.getBaseUrl(), AuthenticationApi::class.java)
            .getDeviceServers(
                AuthenticationApi.GetDeviceServersBody(
                    deviceCode,
                )
            )
    }

    /**
     * The client comes from the chosen server's systemUrl; the session stores login, password and
     * server, then the returned AuthData, only after the server accepts the credentials.
     */
    override fun login(login: String, password: String, server: ServerConfig): Single<AuthData> {
        return apiProvider.getServiceByName(server.systemUrl, AuthenticationApi::class.java).login(
            AuthenticationApi.LoginBody(
                login, password,
            )
        ).flatMap { userInfo ->
            apiCoordinator.login(login, password, server)
            apiCoordinator.setLoginInfo(userInfo)

            // Single.just passes the response through unchanged, and an exception thrown by the
            // session calls above becomes an error of the returned Single.
            Single.just(userInfo)
        }
    }

    override fun loginByToken(serverUrl: String, login: String, authenticationToken: String): Single<AuthData> {
        return apiProvider.getServiceByName(serverUrl, AuthenticationApi::class.java).loginByToken(
            AuthenticationApi.LoginByTokenBody(
                login, authenticationToken,
            )
        ).flatMap { userInfo ->
            val disposable = ServerConfig()
            // Token login receives no ServerConfig, so one is built from serverUrl and the
            // returned userCode, and the session is given an empty password.
            disposable.systemUrl = serverUrl
            disposable.userCode = userInfo.userCode
            apiCoordinator.login(login, "", disposable)
            apiCoordinator.setLoginInfo(userInfo)

            Single.just(userInfo)
        }
    }

    override fun sendNotification(message: String): Single<Boolean> {
        // Uses the default client from getService with the flag set to true, with no base URL
        // passed.
        return apiProvider.getService(AuthenticationApi::class.java, true).writeActionLogEntry(
            AuthenticationApi.WriteActionLogEntryBody(
                message,
            )
        )
    }

    override fun ssoLogin(serverUrl: String, ssoId: String, ssoUserData: JsonObject): Single<ServerConfig> {
        // The request body is assembled as raw JSON, with the caller's user data nested under the
        // userData key.
        val disposable = JsonObject()
        disposable.addProperty("ssoId", ssoId)
        disposable.add("userData", ssoUserData)

        // On success the returned ServerConfig is passed to selectServer before it is emitted.
        return apiProvider.getServiceByName(
            serverUrl,
            AuthenticationApi::class.java,
        ).ssoLogin(disposable).flatMap { result ->
            apiCoordinator.selectServer(result)
            Single.just(result)
        }
    }

    override fun getAppInfo(appId: String): Single<VersionInfo> {
        return apiProvider
            .getServiceByName(apiCoordinator.getBaseUrl(), AuthenticationApi::class.java)
            .getApplicationVersionInformation(AuthenticationApi.GetApplicationVersionInformationBody(appId))
    }

    override fun getUserCodeStatus(targetUserCode: String): Single<UserSession> {
        return apiAuth.getUserSystemInfo(AuthenticationApi.GetUserSystemInfoBody(targetUserCode))
    }

    override fun updateLogin(identityProvider: IdentityProvider?, login: String?): Single<AuthData> {
        // A null provider sends a null value in the body; on success the returned AuthData
        // replaces the session's login info.
        return apiAuth.updateLoginInfo(
            AuthenticationApi.UpdateLoginInfoBody(
                identityProvider?.value,
                login,
            )
        ).flatMap { result ->
            apiCoordinator.setLoginInfo(result)
            Single.just(result)
        }
    }

    override fun getServersForLogin(login: String): Single<List<ServerConfig>> {
        return apiProvider
            .getServiceByName(apiCoordinator.getBaseUrl(), AuthenticationApi::class.java)
            .checkServerForPasswordResetEmail(
                AuthenticationApi.GetPasswordResetServersBody(
                    login,
                )
            )
    }

    override fun checkAppVersion(appId: String, appVersion: String): Single<Boolean> {
        return apiAuth.reportApplicationStartup(
            AuthenticationApi.ReportApplicationStartupBody(
                appId,
                appVersion,
            )
        )
    }

    override fun getAuthMethods(baseUrl: String, authType: String): Single<List<AuthConfig>> {
        return apiProvider
            .getServiceByName(baseUrl, AuthenticationApi::class.java)
            .getSsoCompanies(
                AuthenticationApi.GetSsoCompaniesBody(
                    "<app-token>",
                    authType,
                )
            )
    }

    /**
     * A response without authenticationType maps to unspecified, so callers always receive a
     * non-null provider, which isExternalProvider counts as not external.
     */
    override fun getAuthenticationType(server: ServerConfig, login: String): Single<IdentityProvider> {
        return apiProvider.getServiceByName(server.systemUrl, AuthenticationApi::class.java)
            .getAuthenticationType(
                AuthenticationApi.GetAuthenticationTypeBody(login),
            )
            .flatMap { data ->
                Single.just(data.authenticationType ?: IdentityProvider.unspecified)
            }
    }

    /**
     * The result is whatever createPasswordResetEmail returns for this login; no other existence
     * check is made.
     */
    override fun checkUserExists(login: String, baseUrl: String): Single<Boolean> {
        return apiProvider.getServiceByName(baseUrl, AuthenticationApi::class.java).createPasswordResetEmail(
            AuthenticationApi.CreatePasswordResetEmailBody(
                login
            )
        )
    }

    /**
     * The server URL is kept in the session slot read and written through the MicrosoftAccountId
     * accessors; getServerUrl reads the same slot and returns the empty string when nothing is
     * stored.
     */
    override fun saveServerUrl(url: String?) {
        apiCoordinator.setMicrosoftAccountId(url)
    }

    override fun getServerUrl(): String {
        return apiCoordinator.getMicrosoftAccountId().orEmpty()
    }

    override fun getServers(login: String): Single<List<ServerConfig>> {
        return apiProvider.getServiceByName(apiCoordinator.getBaseUrl(), AuthenticationApi::class.java)
            .getAuthenticationServers(
                AuthenticationApi.GetAuthenticationServersBody(
                    login,
                )
            )
    }

    override fun changePassword(currentPassword: String, newPassword: String): Single<Boolean> {
        return apiAuth.updatePassword(
            AuthenticationApi.UpdatePasswordBody(
                currentPassword,
                newPassword,
            )
        ).flatMap { isSuccessful ->
            if (isSuccessful) {
                // The stored password is replaced only after the server confirms the change; on
                // false or an error the session keeps the old one.
                apiCoordinator.setPassword(newPassword)
            }

            Single.just(isSuccessful)
        }
    }

    override fun getNewApiUrl(): Single<String> {
        // The current server URL, or the empty string when none is stored, is sent as the request
        // value.
        val currentToken = apiCoordinator.getCurrentServerUrl().orEmpty()
        return apiProvider
            .getService(AuthenticationApi::class.java)
            .getNewApiUrl(AuthenticationApi.GetNewApiUrlBody(currentToken))
            .flatMap { newServerUrl ->
                if (newServerUrl.isNotEmpty()) {
                    // An empty reply leaves the stored server URL unchanged but is still emitted
                    // to the caller.
                    apiCoordinator.updateServerUrl(newServerUrl)
                }

                Single.just(newServerUrl)
            }
    }
}
