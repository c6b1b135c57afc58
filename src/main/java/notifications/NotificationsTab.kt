/*
 * Notification tabs with their integer values: inbox 0 and archived 1.
 */
package notifications

enum class NotificationsTab(val value: Int) {
    inbox(0),
    archived(1)
}
