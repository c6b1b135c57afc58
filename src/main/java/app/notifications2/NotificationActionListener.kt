/*
 * Callbacks the adapter invokes when a cell is tapped or archived.
 */
package app.notifications2

import app.notifications.model.Message

interface NotificationActionListener {
    fun onArchiveRequested(notification: Message)
    fun onCellClicked(notification: Message)
}
