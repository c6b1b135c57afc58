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

/**
 * Session state read and written by the rest of the app. Most getters return non-null types, while
 * the matching fields in SessionStore are nullable.
 */
interface Session {

    fun setSessionId(sessionId: String)
    fun getNonce(): String
    fun getAccount(): UserSession
    var items: Array<ModuleLink>

    fun setInfo(config: ServerConfig)

    var profile: ThemeSettings

    fun cleanSession()
    fun reset()
    fun clearConfig()
    fun logout()
    fun invalidate()

    fun saveAccountInfo(deviceId: String, url: String, config: ServerConfig)

    fun saveAccount(account: UserSession, token: String, url: String)

    fun getIdentityProvider(): IdentityProvider

    fun getDefaultLanguage(): String
    fun setDefaultLanguage(locale: String)

    fun getDeviceSession(): MachineWithPosition
    fun setDeviceSession(device: MachineWithPosition)

    fun getScreenName(): String
    fun setScreenName(nickname: String)
    fun setAccountEmail(email: String)

    fun getTags(): List<ApiStubItem>

    fun setTags(tags: List<ApiStubItem>)

    fun setResult(config: LoginResponse)

    fun getAppSessionId(): String
    fun getDeviceId2(): String
    /**
     * Being an operator, this allows lookups written as session[partner], which return that
     * company's LoginResponse.
     */
    operator fun get(partner: LeasingCompany): LoginResponse

    fun savePartnerInfo(token: String, code: String, config: LoginResponse)

    /**
     * Called with no argument, this passes true for isAnonymous.
     */
    fun setUp(isAnonymous: Boolean = true)

    fun isAnonymous(): Boolean

    fun isLoggedIn(): Boolean

    fun hasSession(): Boolean

    fun saveSubscription(config: UserInfo2)

    fun getSubscription(): UserInfo2

    fun getRefreshToken(): String
    fun getAccessToken(): String
    fun getReferralLink(): String

    fun getPlan(): UserProfile

    fun setPlan(plan: UserProfile)

    fun isPremium(): Boolean

    fun setRetryCount(retryCount: Int?)

    fun getLanguageId(): String

    fun getTimeZone(): String

    fun getTokenResponse(): TokenResponse

    fun setAuthToken(xSecret: String)

    fun saveConfig(token: String, config: LoginResponse)

    /**
     * The time offset and retry count are nullable here, and null is a valid value to pass to
     * their setters.
     */
    fun getTimeOffset(): Int?

    fun setTimeOffset(timeOffest: Int?)

    fun getUsername(): String
    fun isKyc(): Boolean

    fun getEmail(): String

    fun getRetryCount(): Int?

    fun updateGuestAccount(guestAccount: TokenResponse)
    fun getGuestAccount(): TokenResponse
    /**
     * The only token getter on this interface whose return type allows null.
     */
    fun getToken(): String?
    fun getAuthConfig(): AuthConfig
    fun setAuthConfig(json: AuthConfig)
}
