/*
 * Supplies a fixed set of notification settings from the held Context: the app name and channel id
 * are read from string resources on every access, and enabled, priority, sound, badge and
 * importance are constant values.
 */
package app.notification

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationCompat

import com.tortevio.vallevel.R

class DefaultNotificationSettings(private val context: Context): NotificationSettings {
    override val appName: String
        get() = context.getString(R.string.app_name)

    override val channelId: String
        get() = context.getString(R.string.default_notification_channel_id)

    override val groupKey: String
        get() = ""

    override val isEnabled: Boolean
        get() = true

    override val priority: Int
        get() = NotificationCompat.PRIORITY_HIGH

    override val soundUri: Uri
        get() = Settings.System.DEFAULT_NOTIFICATION_URI

    override fun shouldShowBadge(): Boolean = true

    /**
     * Returns IMPORTANCE_HIGH on Android API level 24 (N) or newer, and 0 on older releases.
     */
    override val importance: Int
        get() = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){ NotificationManager.IMPORTANCE_HIGH} else { 0 }
}
