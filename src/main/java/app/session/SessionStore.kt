/*
 * Declares the persisted session fields as nullable properties, so null stands for nothing stored.
 * EncryptedSessionStore backs each property with its own storage key. config is read-only and is
 * reset through clearConfig. Partner configurations are reached through setPartnerConfig and
 * getPartnerSettings, keyed by LeasingCompany, rather than through properties.
 */
package app.session

import app.auth.model.AuthConfig
import app.auth.model.TokenResponse
import app.fleet2.LeasingCompany
import app.fleet2.MachineWithPosition
import app.fleet2.UserSession
import app.link.ModuleLink
import app.model.reporting.LoginResponse
import app.model3.ThemeSettings
import app.model4.ServerConfig
import app.model4.UserInfo2
import app.profile.UserProfile

interface SessionStore {
    var sessionId: String?
    var user: ServerConfig?

    var credentials: TokenResponse?

    var locale: String?

    var items: Array<ModuleLink>?
    var profile: ThemeSettings?

    var device: MachineWithPosition?
    var displayName: String?

    var account: UserSession?
    var subscription: UserInfo2?
    var plan: UserProfile?
    var linkedUser: ServerConfig?

    var nonce: String?
    var retryCount: Int?
    var offset: Int?

    var authToken: String?
    var guestAccount: TokenResponse?

    var preferences: AuthConfig?
    var deviceId: String?

    var installId: String?

    var username: String?
    var password: String?
    var oktaAccountId: String?
    var alnotecUsername: String?
    var alnotecPassword: String?
    var driverIdentity: String?

    fun setPartnerConfig(config: LoginResponse?, company: LeasingCompany)

    /**
     * Takes only the company. The result is nullable because a company may have no saved
     * configuration.
     */
    fun getPartnerSettings(company: LeasingCompany): LoginResponse?
    val config: LoginResponse?

    fun clearConfig()

    var region: String?
}
