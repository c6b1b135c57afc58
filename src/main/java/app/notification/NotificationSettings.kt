/*
 * Declares the notification settings an implementation exposes: channel, group, sound, priority,
 * importance and badge display.
 */
package app.notification

import android.net.Uri

interface NotificationSettings {

    val isEnabled: Boolean
    val soundUri: Uri
    val appName: String
    val priority: Int
    fun shouldShowBadge(): Boolean
    val groupKey: String
    val channelId: String
    val importance: Int
}
