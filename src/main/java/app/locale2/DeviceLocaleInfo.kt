package app.locale2

/**
 * Read-only access to the device language, current UTC offset and telephony support.
 */
interface DeviceLocaleInfo {
    /** Current language tag, e.g. "nb-NO" or "en". */
    fun getLanguageTag(): String

    /** Language code, e.g. "nb" or "en". */
    fun getLanguage2(): String

    /** UTC offset string, e.g. "UTC+01:00". */
    fun getUtcOffset(): String

    /** Whether this device has telephony (call/SMS) support. */
    fun hasTelephony(): Boolean
}
