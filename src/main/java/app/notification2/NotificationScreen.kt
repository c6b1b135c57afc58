package app.notification2

import androidx.core.app.NotificationCompat

/**
 * Both push handlers implement this: display details plus how to open the screen.
 */
interface NotificationScreen : NotificationDisplayInfo, NotificationHandler {
    // How PushNotificationManager posts it: the channel's priority, no category, private on the
    // lock screen, and one notification per event type (a newer one of the same type replaces it).
    val priority: Int get() = displayModel.priority
    val category: String? get() = null
    fun visibility(): Int = NotificationCompat.VISIBILITY_PRIVATE
    val notificationId: Int get() = type()?.ordinal ?: 0
}
