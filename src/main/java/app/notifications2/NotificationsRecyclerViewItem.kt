/*
 * One adapter row: its view type and its section or message.
 */
package app.notifications2

data class NotificationsRecyclerViewItem(
    var viewType: NotificationViewType = NotificationViewType.unspecified,
    var anObject: Any? = null
)
