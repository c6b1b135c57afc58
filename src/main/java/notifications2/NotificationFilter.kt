/*
 * Selects which messages to show: all passes the list through, inbox keeps unconfirmed messages
 * and archived keeps confirmed ones, so every message lands in exactly one of the latter two.
 */
package notifications2

import app.notifications.model.Message

class NotificationFilter {

    private fun filterArchived(messages: List<Message>): List<Message> {
        val archivedList: MutableList<Message> = mutableListOf()
        messages.forEach { message ->
            if (message.confirmed) archivedList.add(message)
        }
        return archivedList
    }

    private fun filterInbox(messages: List<Message>): List<Message> {
        val inboxList: MutableList<Message> = mutableListOf()
        messages.forEach { message ->
            if (!message.confirmed) inboxList.add(message)
        }
        return inboxList
    }

    fun filter(notificationsList: List<Message>, filter: FilterType): List<Message> =
        when (filter) {
            // Returns the caller's own list instance, not a copy.
            FilterType.all -> notificationsList
            FilterType.inbox -> filterInbox(notificationsList)
            FilterType.archived -> filterArchived(notificationsList)
        }

}
