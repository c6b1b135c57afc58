/*
 * Answers locale and device questions from the Android Context, the default TimeZone and a
 * LocaleContextWrapper, reading each value fresh on every call.
 */
package app.locale2

import android.content.Context
import android.content.pm.PackageManager
import app.locale.LocaleContextWrapper
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

class DeviceLocaleInfoImpl(
    private val context: Context,
    private val resourcesManager: LocaleContextWrapper
) : DeviceLocaleInfo {

    /**
     * Prefers the wrapper's originalLocale and falls back to the JVM default locale when it is
     * null.
     */
    private val currentLocale: Locale
        get() = resourcesManager.originalLocale ?: Locale.getDefault()

    override fun getLanguageTag(): String = currentLocale.toLanguageTag() ?: ""

    override fun getLanguage2(): String = currentLocale.language ?: ""

    override fun getUtcOffset(): String {
        val tz = TimeZone.getDefault()
        // This is the offset at the current instant, so daylight saving time is included. For
        // example, -5400000 ms gives -5400 s, then 1 hour and 30 minutes, and finally "UTC-01:30".
        val offsetMs: Int = tz.getOffset(Date().time)
        val offsetSec = offsetMs / 1000
        val absOffsetSec = abs(offsetSec)

        val hours = absOffsetSec / 3600
        val minutes = (absOffsetSec - hours * 3600) / 60

        val sign = if (offsetSec < 0) "-" else "+"

        return "UTC" + sign + String.format("%02d", hours) + ":" +
            String.format("%02d", minutes)
    }

    override fun hasTelephony(): Boolean {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
    }
}
