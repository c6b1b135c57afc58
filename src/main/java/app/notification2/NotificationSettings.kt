/*
 * Supplies fixed notification display values: constant title, message and action resource values,
 * and the system default notification sound URI. displayModel builds a new
 * DefaultNotificationSettings from the stored context on every read.
 */
package app.notification2

import android.content.Context
import android.net.Uri
import android.provider.Settings
import app.notification.DefaultNotificationSettings

open class NotificationSettings(private val context: Context) : NotificationDisplayInfo {
    override val titleRes: Int
        get() = 1
    override val messageRes: Int
        get() = 1
    override val actionRes: Int
        get() = 0
    override val iconUri: Uri?
        get() = Settings.System.DEFAULT_NOTIFICATION_URI
    override val displayModel: app.notification.NotificationSettings
        get() = DefaultNotificationSettings(context)
}
