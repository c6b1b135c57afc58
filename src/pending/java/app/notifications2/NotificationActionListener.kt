package app.notifications2

import com.tortevio.unified.api.entities.notification.Notification

/**
 * Callbacks from NotificationsAdapter. A click is reported only when the cell's swipe check I() is
 * false.
 */
interface NotificationActionListener {
    fun onArchiveRequested(notification: Notification)
    fun onCellClicked(notification: Notification)
}
