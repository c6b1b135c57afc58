/*
 * Keeps login and server state, persisting every value through the injected SessionStore. Many
 * values are also cached in private fields that are filled from the store on first read and reset
 * on logout. Construction runs initialize, which moves old default SharedPreferences keys into the
 * store and then picks the current server. The current server is the impersonation target while
 * the store's linkedUser holds a URL and user code; otherwise it is the user's own server. Partner
 * logins are stored per LeasingCompany, and a pending unassigned one is attached to a company on
 * each getPartnerLogin call.
 */
package app.session

import android.content.Context
import android.preference.PreferenceManager
import app.fleet2.LeasingCompany
import app.fleet2.MachineWithPosition
import app.fleet2.UserSession
import app.link.ModuleLink
import app.model.reporting.LoginResponse
import app.model3.ThemeSettings
import app.model4.ServerConfig
import app.model4.UserInfo2
import app.auth.model.AuthConfig
import app.auth.model.TokenResponse
import app.profile.UserProfile
import app.fleet2.IdentityProvider
import app.api.ApiStubItem

class LoginSessionManager(
    private val context: Context,
    private val apiCoordinatorDao: SessionStore,
) : Session {

    /**
     * Requests should go to this server: the impersonation server while impersonating, otherwise
     * the selected server.
     */
    private var currentServer: ServerConfig? = null
    /**
     * Null means not yet known, and the first isServerSelected call derives it from the store.
     * Login and selectServer set it to true, and logout sets it to false.
     */
    private var serverSelected: Boolean? = null
    /**
     * The partner flags use the same null, true and false scheme. Each isXLoggedIn method fills a
     * null flag from stored data, its login sets true and its logout sets false.
     */
    private var alnotecLoggedIn: Boolean? = null
    private var volvoFinansLoggedIn: Boolean? = null
    private var bilredaLoggedIn: Boolean? = null
    /**
     * Each field from storage through oktaAccountId is a cache. Its getter loads it from the store
     * while it is null, and its setter writes both the field and the store.
     */
    private var storage: UserProfile? = null
    private var loginInfo: UserInfo2? = null
    private var themeSettings: ThemeSettings? = null
    private var tenant: MachineWithPosition? = null
    private var authSettings: AuthConfig? = null
    private var microsoftAccountId: String? = null
    private var oktaAccountId: String? = null
    private var pingConfig: TokenResponse? = null
    private var curityConfig: TokenResponse? = null
    private var apiStubItems: List<ApiStubItem> = emptyList()
    private var baseUrl: String = "https://app-login.infobricfleet.com"

    /**
     * Backed by the store's locale property with no cache, so each read and write goes straight to
     * the store.
     */
    override var pushToken: String?
        get() = apiCoordinatorDao.locale
        set(value) {
            apiCoordinatorDao.locale = value
        }

    override var region: String?
        get() = apiCoordinatorDao.region
        set(value) {
            apiCoordinatorDao.region = value
        }

    override var isApiEnabled: Boolean = false

    /**
     * Migration and current-server selection therefore finish before any other method can run.
     */
    init {
        initialize()
    }

    private fun normalizeServerUrl(server: ServerConfig?) {
        server?.systemUrl = server?.systemUrl?.replace("http://", "https://", ignoreCase = false)
    }

    /**
     * Both alnotec credentials must be non-empty, and isAlnotecLoggedIn relies on this.
     */
    private fun hasBasicCredentials(): Boolean {
        return !getAlnotecUsername().isNullOrEmpty() && !getAlnotecPassword().isNullOrEmpty()
    }

    /**
     * Checks only the stored driver identity, which loginVolvoFinans sets; isVolvoFinansLoggedIn
     * uses it.
     */
    private fun hasPassword(): Boolean {
        return !getDriverIdentity().isNullOrEmpty()
    }

    /**
     * Nulls the store fields one by one, including the alnotec and volvoFinans partner configs.
     * The in-memory caches are left alone; logout resets them itself.
     */
    private fun clearStoredValues() {
        apiCoordinatorDao.linkedUser = null
        apiCoordinatorDao.account = null
        apiCoordinatorDao.sessionId = null
        apiCoordinatorDao.retryCount = null
        apiCoordinatorDao.password = null
        apiCoordinatorDao.user = null
        apiCoordinatorDao.subscription = null
        apiCoordinatorDao.profile = null
        apiCoordinatorDao.offset = null
        apiCoordinatorDao.device = null
        apiCoordinatorDao.plan = null
        apiCoordinatorDao.preferences = null
        apiCoordinatorDao.nonce = null
        apiCoordinatorDao.oktaAccountId = null
        apiCoordinatorDao.credentials = null
        apiCoordinatorDao.guestAccount = null
        apiCoordinatorDao.alnotecUsername = null
        apiCoordinatorDao.alnotecPassword = null
        apiCoordinatorDao.setPartnerConfig(null, LeasingCompany.alnotec)
        apiCoordinatorDao.driverIdentity = null
        apiCoordinatorDao.setPartnerConfig(null, LeasingCompany.volvoFinans)
    }

    // Moves values from the old plain default preferences into the session store
    private fun migrateLegacyPreferences() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val userCode = prefs.getString("user_code_key", null)
        val baseUrl = prefs.getString("base_url_key", null)
        // The server is migrated only when both the code and the URL exist. Otherwise all three
        // server keys stay in the old preferences, and the next run reads them again.
        if (!userCode.isNullOrEmpty() && !baseUrl.isNullOrEmpty()) {
            val server = ServerConfig()
            server.systemUrl = baseUrl
            server.systemName = prefs.getString("base_name_key", null)
            server.userCode = userCode
            normalizeServerUrl(server)
            apiCoordinatorDao.user = server
            // Each key is removed after it is copied, so every value moves at most once even
            // though migration runs at every construction.
            prefs.edit().remove("user_code_key").remove("base_url_key").remove("base_name_key").apply()
        }

        val username = prefs.getString("username_key", null)
        if (!username.isNullOrEmpty()) {
            apiCoordinatorDao.username = username
            prefs.edit().remove("username_key").apply()
        }

        val password = prefs.getString("password_key", null)
        if (!password.isNullOrEmpty()) {
            apiCoordinatorDao.password = password
            prefs.edit().remove("password_key").apply()
        }

        val alnotecUser = prefs.getString("alnotec_username_key", null)
        if (!alnotecUser.isNullOrEmpty()) {
            apiCoordinatorDao.alnotecUsername = alnotecUser
            prefs.edit().remove("alnotec_username_key").apply()
        }

        val alnotecPassword = prefs.getString("alnotec_password_key", null)
        if (!alnotecPassword.isNullOrEmpty()) {
            apiCoordinatorDao.alnotecPassword = alnotecPassword
            prefs.edit().remove("alnotec_password_key").apply()
        }

        val microsoftId = prefs.getString("microsoft_account_id_key", null)
        if (!microsoftId.isNullOrEmpty()) {
            // The old account id goes into the store's nonce property, which getMicrosoftAccountId
            // and setMicrosoftAccountId also use.
            apiCoordinatorDao.nonce = microsoftId
            prefs.edit().remove("microsoft_account_id_key").apply()
        }

        val oktaId = prefs.getString("okta_account_id_key", null)
        if (!oktaId.isNullOrEmpty()) {
            apiCoordinatorDao.oktaAccountId = oktaId
            prefs.edit().remove("okta_account_id_key").apply()
        }
    }

    // Assigns a pending partner login to the partner company enabled in the login info, then clears it
    private fun applyPartnerCompany() {
        // A pending partner login is stored without a company. The company comes from the partner
        // flag bits in the login info. Alnotec wins when both bits are set. With no login info
        // the flags are 0 and no company matches.
        val partnerLogin = apiCoordinatorDao.config
        if (partnerLogin != null) {
            val params = getLoginInfo()
            val flags = params?.partnerType ?: 0
            // If partnerType has only the volvoFinans bit, the first branch fails and the login is
            // stored for volvoFinans.
            val partnerCompany = when {
                (flags and LeasingCompany.alnotec.value) != 0 -> LeasingCompany.alnotec
                (flags and LeasingCompany.volvoFinans.value) != 0 -> LeasingCompany.volvoFinans
                else -> null
            }
            partnerCompany?.let { setPartnerForLogin(partnerLogin, it) }
        }
        // The pending entry is cleared even when no company matched, so a pending login with
        // neither flag bit set is dropped.
        apiCoordinatorDao.clearConfig()
    }

    private fun setPartnerForLogin(partnerLogin: LoginResponse?, partnerCompany: LeasingCompany) {
        apiCoordinatorDao.setPartnerConfig(partnerLogin, partnerCompany)
    }

    private fun refreshCurrentServer() {
        currentServer = if (isImpersonating()) {
            apiCoordinatorDao.linkedUser
        } else {
            apiCoordinatorDao.user
        }
    }

    /**
     * The flag becomes false rather than null, so isVolvoFinansLoggedIn stops deriving from
     * storage until the next login.
     */
    override fun logoutVolvoFinans() {
        volvoFinansLoggedIn = false
        setPartnerForLogin(null, LeasingCompany.volvoFinans)
        apiCoordinatorDao.driverIdentity = null
    }

    override fun setModuleLinks(links: Array<ModuleLink>) {
        apiCoordinatorDao.items = links
    }

    override fun setThemeSettings(settings: ThemeSettings?) {
        themeSettings = settings
        apiCoordinatorDao.profile = settings
    }

    override fun logoutAlnotec() {
        alnotecLoggedIn = false
        setPartnerForLogin(null, LeasingCompany.alnotec)
        apiCoordinatorDao.alnotecUsername = null
        apiCoordinatorDao.alnotecPassword = null
    }

    /**
     * Restores the user's own server and drops the impersonation data. isImpersonating then
     * returns false because linkedUser is null.
     */
    override fun stopImpersonation() {
        currentServer = apiCoordinatorDao.user
        apiCoordinatorDao.linkedUser = null
        apiCoordinatorDao.account = null
    }

    override fun setSessionToken(token: String?) {
        apiCoordinatorDao.sessionId = token
    }

    override fun getSessionToken(): String? = apiCoordinatorDao.sessionId

    /**
     * Returns null before a server is selected. The checks then run in a fixed priority:
     * getMicrosoftAccountId, getOktaAccountId, getPingConfig, getCurityConfig, then the else
     * provider. With both a Microsoft and an Okta id stored, the Microsoft branch wins.
     */
    override fun getIdentityProvider(): IdentityProvider? {
        if (!isServerSelected()) return null
        return when {
            getMicrosoftAccountId() != null -> IdentityProvider.microsoft
            getOktaAccountId() != null -> IdentityProvider.okta
            getPingConfig() != null -> IdentityProvider.ping
            getCurityConfig() != null -> IdentityProvider.curity
            else -> IdentityProvider.infobric
        }
    }

    override fun setTenant(machine: MachineWithPosition?) {
        tenant = machine
        apiCoordinatorDao.device = machine
    }

    /**
     * Edits the stored user server and writes it back. With no stored server, null is written and,
     * outside impersonation, the current server becomes null. While impersonating, the current
     * server is kept, and the new URL takes effect after stopImpersonation.
     */
    override fun updateServerUrl(serverUrl: String) {
        val server = apiCoordinatorDao.user
        server?.systemUrl = serverUrl
        apiCoordinatorDao.user = server
        if (!isImpersonating()) {
            currentServer = server
        }
    }

    override fun selectServer(server: ServerConfig?) {
        serverSelected = true
        // The URL is normalized before it is cached and stored, so both copies hold the https
        // form.
        normalizeServerUrl(server)
        currentServer = server
        apiCoordinatorDao.user = server
    }

    override fun getAlnotecPassword(): String? = apiCoordinatorDao.alnotecPassword

    override fun setPassword(password: String) {
        apiCoordinatorDao.password = password
    }

    override fun getPassword(): String? = apiCoordinatorDao.password

    /**
     * Derived once from the stored server, true only when its URL and user code are both
     * non-empty; later calls reuse the cached value.
     */
    override fun isServerSelected(): Boolean {
        if (serverSelected == null) {
            val server = apiCoordinatorDao.user
            val baseUrl = server?.systemUrl
            val code = server?.userCode
            serverSelected = !baseUrl.isNullOrEmpty() && !code.isNullOrEmpty()
        }
        return serverSelected ?: false
    }

    override fun setApiStubItems(apiStubItemsList: List<ApiStubItem>) {
        apiStubItems = apiStubItemsList
    }

    /**
     * Credentials and the partner login are stored together, so isAlnotecLoggedIn, derived later
     * from them, agrees with the flag set here.
     */
    override fun loginAlnotec(username: String, password: String, partnerLogin: LoginResponse?) {
        alnotecLoggedIn = true
        apiCoordinatorDao.alnotecUsername = username
        apiCoordinatorDao.alnotecPassword = password
        setPartnerForLogin(partnerLogin, LeasingCompany.alnotec)
    }

    override fun loginBilreda(partnerLogin: LoginResponse?) {
        bilredaLoggedIn = true
        setPartnerForLogin(partnerLogin, LeasingCompany.bilreda)
    }

    override fun getApiStubItems(): List<ApiStubItem> = apiStubItems

    override fun getCurrentServerUrl(): String? = currentServer?.systemUrl

    /**
     * Migration must run before refreshCurrentServer, so a server taken from the old preferences
     * becomes current.
     */
    override fun initialize(production: Boolean) {
        baseUrl = if (production) "https://app-login.infobricfleet.com" else "https://tq-alpha-api.telliq.com"
        migrateLegacyPreferences()
        refreshCurrentServer()
    }

    override fun isVolvoFinansLoggedIn(): Boolean {
        if (volvoFinansLoggedIn == null) {
            // Because && short-circuits, getPartnerLogin, and with it the pending-login
            // assignment, runs only when a driver identity exists. A stored identity with no
            // volvoFinans partner login caches false.
            volvoFinansLoggedIn = hasPassword() && getPartnerLogin(LeasingCompany.volvoFinans) != null
        }
        return volvoFinansLoggedIn ?: false
    }

    override fun isBilredaLoggedIn(): Boolean {
        if (bilredaLoggedIn == null) {
            bilredaLoggedIn = getPartnerLogin(LeasingCompany.bilreda) != null
        }
        return bilredaLoggedIn ?: false
    }

    /**
     * The previous company id is read before loginInfo is replaced. Theme settings are cleared
     * only when both ids are non-null and differ: 12 then 15 clears them, while 12 then null keeps
     * them.
     */
    override fun setLoginInfo(loginInfo: UserInfo2) {
        val previousCustomerId = getLoginInfo()?.company?.companyId
        val newCustomerId = loginInfo.company?.companyId
        if (previousCustomerId != null && newCustomerId != null && previousCustomerId != newCustomerId) {
            setThemeSettings(null)
        }
        this.loginInfo = loginInfo
        apiCoordinatorDao.subscription = loginInfo
        // A currentlyPoolDriverOn of -1 clears the tenant, yet -1 is still saved as the tenant id
        // below.
        if (loginInfo.currentlyPoolDriverOn == -1) {
            setTenant(null)
        }
        setTenantId(loginInfo.currentlyPoolDriverOn)
    }

    override fun getAlnotecUsername(): String? = apiCoordinatorDao.alnotecUsername

    override fun getServerUrl(): String? = apiCoordinatorDao.user?.systemUrl

    override fun getServerUserCode(): String? = apiCoordinatorDao.user?.userCode

    /**
     * A null cache is retried against the store on every call, so an absent profile costs a store
     * read each time.
     */
    override fun getUserProfile(): UserProfile? {
        if (storage == null) {
            storage = apiCoordinatorDao.plan
        }
        return storage
    }

    override fun isAlnotecLoggedIn(): Boolean {
        if (alnotecLoggedIn == null) {
            alnotecLoggedIn = hasBasicCredentials() && getPartnerLogin(LeasingCompany.alnotec) != null
        }
        return alnotecLoggedIn ?: false
    }

    override fun getCompanyId(): Int? = apiCoordinatorDao.retryCount

    override fun getCurrentServerUserCode(): String? = currentServer?.userCode

    override fun getModuleLinks(): Array<ModuleLink> = apiCoordinatorDao.items ?: emptyArray()

    override fun getBaseUrl(): String = baseUrl

    override fun getPingConfig(): TokenResponse? = apiCoordinatorDao.credentials

    /**
     * Falls back to an empty string, for example after startImpersonation, whose server has no
     * name set.
     */
    override fun getCurrentServerName(): String = currentServer?.systemName ?: String()

    override fun setMicrosoftAccountId(accountId: String?) {
        microsoftAccountId = accountId
        apiCoordinatorDao.nonce = accountId
    }

    override fun loginVolvoFinans(driverIdentity: String, partnerLogin: LoginResponse?) {
        volvoFinansLoggedIn = true
        apiCoordinatorDao.driverIdentity = driverIdentity
        setPartnerForLogin(partnerLogin, LeasingCompany.volvoFinans)
    }

    override fun getTenantId(): Int? = apiCoordinatorDao.offset

    override fun getDriverIdentity(): String? = apiCoordinatorDao.driverIdentity

    /**
     * Not cached: recomputed from the store on each call, and true only when the linked server has
     * a non-empty URL and user code.
     */
    override fun isImpersonating(): Boolean {
        val server = apiCoordinatorDao.linkedUser
        val base = server?.systemUrl
        val code = server?.userCode
        return !base.isNullOrEmpty() && !code.isNullOrEmpty()
    }

    override fun getUsername(): String? = apiCoordinatorDao.username

    override fun getDisplayName(): String? = apiCoordinatorDao.displayName

    override fun getCurityConfig(): TokenResponse? = apiCoordinatorDao.guestAccount

    override fun getThemeSettings(): ThemeSettings? {
        if (themeSettings == null) {
            themeSettings = apiCoordinatorDao.profile
        }
        return themeSettings
    }

    override fun setCurityConfig(config: TokenResponse?) {
        apiCoordinatorDao.guestAccount = config
    }

    fun getOktaAccountId(): String? {
        if (oktaAccountId == null) {
            oktaAccountId = apiCoordinatorDao.oktaAccountId
        }
        return oktaAccountId
    }

    override fun setAuthConfig(config: AuthConfig?) {
        authSettings = config
        apiCoordinatorDao.preferences = config
    }

    override fun getUserSession(): UserSession? = apiCoordinatorDao.account

    override fun getLoginInfo(): UserInfo2? {
        if (loginInfo == null) {
            loginInfo = apiCoordinatorDao.subscription
        }
        return loginInfo
    }

    override fun getAuthConfig(): AuthConfig? {
        if (authSettings == null) {
            authSettings = apiCoordinatorDao.preferences
        }
        return authSettings
    }

    override fun setPingConfig(config: TokenResponse?) {
        apiCoordinatorDao.credentials = config
    }

    override fun setOktaAccountId(accountId: String?) {
        oktaAccountId = accountId
        apiCoordinatorDao.oktaAccountId = accountId
    }

    override fun getMicrosoftAccountId(): String? {
        if (microsoftAccountId == null) {
            microsoftAccountId = apiCoordinatorDao.nonce
        }
        return microsoftAccountId
    }

    override fun getTenant(): MachineWithPosition? {
        if (tenant == null) {
            tenant = apiCoordinatorDao.device
        }
        return tenant
    }

    override fun getPartnerLogin(partnerCompanyType: LeasingCompany): LoginResponse? {
        // A pending partner login is assigned first, so it can show up under its company on this
        // very call.
        applyPartnerCompany()
        return apiCoordinatorDao.getPartnerSettings(partnerCompanyType)
    }

    override fun setUserProfile(profile: UserProfile?) {
        storage = profile
        apiCoordinatorDao.plan = profile
    }

    /**
     * Store fields are cleared first, then the caches. The partner logouts set their flags to
     * false, and serverSelected also becomes false, so later checks return false without
     * re-deriving from storage until a new login.
     */
    override fun logout() {
        clearStoredValues()
        serverSelected = false
        currentServer = null
        loginInfo = null
        tenant = null
        storage = null
        themeSettings = null
        authSettings = null
        microsoftAccountId = null
        oktaAccountId = null
        pingConfig = null
        curityConfig = null
        logoutAlnotec()
        logoutVolvoFinans()
        logoutBilreda()
        setAuthConfig(null)
        setPingConfig(null)
        setCurityConfig(null)
    }

    override fun setTenantId(tenantId: Int?) {
        apiCoordinatorDao.offset = tenantId
    }

    /**
     * Builds a server from the guid and URL only, leaving systemName unset. Storing it as
     * linkedUser is what makes isImpersonating true, and refreshCurrentServer picks it again after
     * a restart.
     */
    override fun startImpersonation(session: UserSession?, impersonationGuid: String, impersonationServerUrl: String) {
        val server = ServerConfig()
        server.userCode = impersonationGuid
        server.systemUrl = impersonationServerUrl
        currentServer = server
        apiCoordinatorDao.linkedUser = server
        apiCoordinatorDao.account = session
    }

    /**
     * Saves the credentials and the normalized server and marks the server selected. Partner flags
     * and login info are left untouched.
     */
    override fun login(username: String, password: String, server: ServerConfig) {
        serverSelected = true
        apiCoordinatorDao.username = username
        apiCoordinatorDao.password = password
        normalizeServerUrl(server)
        currentServer = server
        apiCoordinatorDao.user = server
    }

    override fun logoutBilreda() {
        bilredaLoggedIn = false
        setPartnerForLogin(null, LeasingCompany.bilreda)
    }

    override fun setCompanyId(companyId: Int?) {
        apiCoordinatorDao.retryCount = companyId
    }
}
