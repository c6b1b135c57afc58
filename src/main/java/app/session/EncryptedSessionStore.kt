/*
 * Persists session values in a SecureStorage, one string entry per property under a fixed key.
 * Text properties go to storage as they are, object properties pass through Gson as JSON, and the
 * two Int properties are stored as decimal text. Nothing is cached, so every read goes to storage
 * and every write replaces that key's entry, and later reads see the change at once. Partner
 * configurations are kept per LeasingCompany under keys built from the config key, apart from the
 * plain config entry.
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
import com.google.gson.Gson

/**
 * Holds no state besides the storage. Each call to setValue passes the value first and the key
 * second, while getValue takes only the key.
 */
class EncryptedSessionStore(private val storage: SecureStorage) : SessionStore {

    /**
     * Plain text round trip: what is assigned is what getValue later returns, and null is handed
     * to storage as it is.
     */
    override var sessionId: String?
        get() = storage.getValue("1WckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        set(value) {
            storage.setValue(value, "1WckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    /**
     * Each read builds a new Gson and parses the stored JSON again, so the returned array is a
     * fresh copy. Changing its elements does not reach storage until the array is assigned back.
     * Gson returns null when the stored text is null.
     */
    override var items: Array<ModuleLink>?
        get() = Gson().fromJson(
            storage.getValue("1PTDolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd"),
            Array<ModuleLink>::class.java
        )
        set(value) {
          // Gson writes a null array as the text null, which the getter parses back to null, so
          // this setter stores that text rather than passing null to storage.
          storage.setValue(Gson().toJson(value), "1PTDolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    override var profile: ThemeSettings?
        get() = Gson().fromJson(
            storage.getValue("2BckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd"),
            ThemeSettings::class.java
        )
        set(value) {
           storage.setValue(Gson().toJson(value), "2BckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    override var deviceId: String?
        get() = storage.getValue("1BckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        set(value) {
            storage.setValue(value, "1BckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    /**
     * Read-only here. The ?.let skips parsing when storage returns null, and clearConfig is the
     * only writer of this key in this class. Partner configs derive their keys from this same key.
     */
    override val config: LoginResponse?
        get() = storage.getValue("1HckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")?.let {
            Gson().fromJson(
                it,
                LoginResponse::class.java
            )
        }

    override var locale: String?
        get() = storage.getValue("1KckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        set(value) {
            storage.setValue(value, "1KckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }


    override var device: MachineWithPosition?
        get() = Gson().fromJson(
            storage.getValue("1DckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd"),
            MachineWithPosition::class.java
        )
        set(value) {
           storage.setValue(Gson().toJson(value), "1DckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    /**
     * Kept under its own key, apart from linkedUser, so the two ServerConfig values can differ
     * even though they share a type.
     */
    override var user: ServerConfig?
        get() = Gson().fromJson(
            storage.getValue("1UckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd"),
            ServerConfig::class.java
        )
        set(value) {
           storage.setValue(Gson().toJson(value), "1UckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    override var displayName: String?
        get() = storage.getValue("1FckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        set(value) {
            storage.setValue(value, "1FckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    override var credentials: TokenResponse?
        get() = Gson().fromJson(
            storage.getValue("1RckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd"),
            TokenResponse::class.java
        )
        set(value) {
           storage.setValue(Gson().toJson(value), "1RckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    /**
     * Writes null straight to the config key, unlike the Gson setters, which would store the text
     * null instead.
     */
    override fun clearConfig() {
        storage.setValue(null, "1HckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
    }

    override var region: String?
        get() = storage.getValue("1AckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        set(value) {
           storage.setValue(value, "1AckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    override var account: UserSession?
        get() = Gson().fromJson(
            storage.getValue("1ZckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd"),
            UserSession::class.java
        )
        set(value) {
           storage.setValue(Gson().toJson(value), "1ZckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    override var subscription: UserInfo2?
        get() = Gson().fromJson(
            storage.getValue("1SckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd"),
            UserInfo2::class.java
        )
        set(value) {
           storage.setValue(Gson().toJson(value), "1SckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    override var linkedUser: ServerConfig?
        get() = Gson().fromJson(
            storage.getValue("1YckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd"),
            ServerConfig::class.java
        )
        set(value) {
           storage.setValue(Gson().toJson(value), "1YckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    override var plan: UserProfile?
        get() = Gson().fromJson(
            storage.getValue("1PckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd"),
            UserProfile::class.java
        )
        set(value) {
           storage.setValue(Gson().toJson(value), "1PckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    /**
     * Stored as decimal text: 3 is written as "3" and read back with toInt as 3. Null passes
     * through as null both ways. Stored text that is not a whole number makes toInt throw
     * NumberFormatException.
     */
    override var retryCount: Int?
        get() = storage.getValue("2AckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")?.toInt()
        set(value) {
            storage.setValue(value?.toString(), "2AckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    override var nonce: String?
        get() = storage.getValue("1VckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        set(value) {
            storage.setValue(value, "1VckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    /**
     * Uses the same decimal text round trip as retryCount, under its own key.
     */
    override var offset: Int?
        get() = storage.getValue("1TckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")?.toInt()
        set(value) {
            storage.setValue(value?.toString(), "1TckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    override var authToken: String?
        get() = storage.getValue("1GckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        set(value) {
           storage.setValue(value, "1GckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    /**
     * Uses a key of its own, distinct from the one used by user. If two properties shared a key,
     * each would overwrite the other's entry and parse it as the wrong type.
     */
    override var guestAccount: TokenResponse?
        get() = Gson().fromJson(
            storage.getValue("1UckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpYd"),
            TokenResponse::class.java
        )
        set(value) {
            storage.setValue(Gson().toJson(value), "1UckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpYd")
        }

    override var preferences: AuthConfig?
        get() = Gson().fromJson(
            storage.getValue("1QckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd"),
            AuthConfig::class.java
        )
        set(value) {
          storage.setValue(Gson().toJson(value), "1QckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    /**
     * Prefixes the company's value and an underscore to the config key. Each company therefore
     * gets its own entry, and none of them collides with the plain entry that config reads and
     * clearConfig resets.
     */
    private fun buildPartnerKey(company: LeasingCompany): String = "${company.value}_1HckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd"

    /**
     * Returns null when nothing was stored for that company, because Gson maps null input to null.
     */
    override fun getPartnerSettings(company: LeasingCompany): LoginResponse? {
        val json = storage.getValue(buildPartnerKey(company))
        return Gson().fromJson(json, LoginResponse::class.java)
    }

    /**
     * Passing null stores Gson's text for null under the company's key, and getPartnerSettings
     * reads that text back as null.
     */
    override fun setPartnerConfig(config: LoginResponse?, company: LeasingCompany) {
        storage.setValue(Gson().toJson(config), buildPartnerKey(company))
    }

    override var installId: String?
        get() = storage.getValue("1EckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        set(value) {
            storage.setValue(value, "1EckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }


    override var username: String?
        get() = storage.getValue("1LckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        set(value) {
            storage.setValue(value, "1LckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    override var password: String?
        get() = storage.getValue("1MckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        set(value) {
            storage.setValue(value, "1MckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    override var oktaAccountId: String?
        get() = storage.getValue("1OckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        set(value) {
            storage.setValue(value, "1OckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    override var alnotecUsername: String?
        get() = storage.getValue("1NckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        set(value) {
            storage.setValue(value, "1NckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    override var alnotecPassword: String?
        get() = storage.getValue("1XckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        set(value) {
            storage.setValue(value, "1XckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    override var driverIdentity: String?
        get() = storage.getValue("1JckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        set(value) {
            storage.setValue(value, "1JckolxDjuEwBXfrbCT516Qco8jAVgXEL5XUcRCZbcsgooE3kd9Icx08MgpSd")
        }

    companion object {
    }
}
