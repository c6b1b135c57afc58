/*
 * Declares the session operations the app calls. These cover choosing servers, the main login and
 * logout, stored user, tenant and theme data, identity-provider settings, impersonation, developer
 * API stubs, and separate login state for several leasing partners. Getters return nullable values
 * where nothing may be stored. getModuleLinks, getApiStubItems and getCurrentServerName promise
 * non-null results, so implementations must supply a value even when the store is empty.
 */
package app.session

import app.api.ApiStubItem
import app.auth.model.AuthConfig
import app.auth.model.TokenResponse
import app.fleet2.IdentityProvider
import app.fleet2.LeasingCompany
import app.fleet2.MachineWithPosition
import app.fleet2.UserSession
import app.link.ModuleLink
import app.model.reporting.LoginResponse
import app.model3.ThemeSettings
import app.model4.ServerConfig
import app.model4.UserInfo2
import app.profile.UserProfile

interface Session {

    /**
     * Callers that pass no argument get production = true. Overriding implementations inherit this
     * default and cannot declare a different one.
     */
    fun initialize(production: Boolean = true)
    fun getBaseUrl(): String

    fun login(username: String, password: String, server: ServerConfig)
    fun selectServer(server: ServerConfig?)
    fun updateServerUrl(serverUrl: String)
    fun isServerSelected(): Boolean
    fun getServerUrl(): String?
    fun getServerUserCode(): String?
    fun getCurrentServerUrl(): String?
    fun getCurrentServerUserCode(): String?
    fun getCurrentServerName(): String
    fun logout()

    fun getUsername(): String?
    fun getDisplayName(): String?
    fun setPassword(password: String)
    fun getPassword(): String?
    fun setSessionToken(token: String?)
    fun getSessionToken(): String?

    fun setLoginInfo(loginInfo: UserInfo2)
    fun getLoginInfo(): UserInfo2?
    fun setUserProfile(profile: UserProfile?)
    fun getUserProfile(): UserProfile?
    fun setThemeSettings(settings: ThemeSettings?)
    fun getThemeSettings(): ThemeSettings?
    fun setModuleLinks(links: Array<ModuleLink>)
    /**
     * The result is non-null even though stored links may be absent, so an implementation must
     * turn a missing entry into an array, for example an empty one.
     */
    fun getModuleLinks(): Array<ModuleLink>

    fun setCompanyId(companyId: Int?)
    fun getCompanyId(): Int?
    fun setTenantId(tenantId: Int?)
    fun getTenantId(): Int?
    fun setTenant(machine: MachineWithPosition?)
    fun getTenant(): MachineWithPosition?

    /**
     * The push token the server knows this device by; null when none is registered.
     */
    var pushToken: String?

    /**
     * The country code the server reported for the user.
     */
    var region: String?

    /**
     * Whether calls are answered from the developer stubs.
     */
    var isApiEnabled: Boolean

    fun getIdentityProvider(): IdentityProvider?
    fun setAuthConfig(config: AuthConfig?)
    fun getAuthConfig(): AuthConfig?
    fun setMicrosoftAccountId(accountId: String?)
    fun getMicrosoftAccountId(): String?
    fun setOktaAccountId(accountId: String?)
    fun getPingConfig(): TokenResponse?
    fun setPingConfig(config: TokenResponse?)
    fun getCurityConfig(): TokenResponse?
    fun setCurityConfig(config: TokenResponse?)

    /**
     * Only the session may be null; the impersonation GUID and server URL are required.
     * stopImpersonation and isImpersonating work as a pair with this call.
     */
    fun startImpersonation(session: UserSession?, impersonationGuid: String, impersonationServerUrl: String)
    fun stopImpersonation()
    fun isImpersonating(): Boolean
    fun getUserSession(): UserSession?

    fun setApiStubItems(apiStubItemsList: List<ApiStubItem>)
    fun getApiStubItems(): List<ApiStubItem>

    /**
     * Each partner has its own login, logout and check methods, and every partner login accepts a
     * LoginResponse that may be null.
     */
    fun loginAlnotec(username: String, password: String, partnerLogin: LoginResponse?)
    fun logoutAlnotec()
    fun isAlnotecLoggedIn(): Boolean
    fun getAlnotecUsername(): String?
    fun getAlnotecPassword(): String?
    fun loginVolvoFinans(driverIdentity: String, partnerLogin: LoginResponse?)
    fun logoutVolvoFinans()
    fun isVolvoFinansLoggedIn(): Boolean
    fun getDriverIdentity(): String?
    fun loginBilreda(partnerLogin: LoginResponse?)
    fun logoutBilreda()
    fun isBilredaLoggedIn(): Boolean

    /**
     * Reading first assigns a pending partner login to its company, so this read may write to
     * the store.
     */
    fun getPartnerLogin(partnerCompanyType: LeasingCompany): LoginResponse?
}
