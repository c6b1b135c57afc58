/*
 * Picks the support number from the device language on each read; the compact number and call text
 * both build on it.
 */
package app.support2

import app.i18n.normalize
import app.locale2.DeviceLocaleInfo

class SupportContactProviderImpl(private val deviceSettingsManager: DeviceLocaleInfo) : SupportContactProvider {
    private val language = "nl"

    /**
     * A null or empty description yields just the formatted text; otherwise the description comes
     * first, then a newline.
     */
    override fun appendSupportCallText(description: String?) =
        normalize("call_to_support").format(phoneNumber).let { callToSupport ->
            description?.takeIf { it.isNotEmpty() }?.let {
                "$it\n$callToSupport"
            } ?: callToSupport
        }

    // Devices set to Dutch get the Dutch support line, all others the default one
    override val phoneNumber: String
        get() = when (deviceSettingsManager.getLanguage2().lowercase()) {
            language -> "+31 00 0000000"
            else -> "+46 000 000 00"
        }

    override val compactPhoneNumber get() = phoneNumber.replace(" ", "")
}
