/*
 * Splits messages into dated TripData groups, one per run of consecutive messages on the same day
 * as the run's first dated message. groupByDate resets the shared fields, walks the list once,
 * flushes a group on each day change and at the last message, and returns the collected groups.
 */
package notifications2

import i18n.formatDate
import app.i18n.isSameDay
import app.machines3.TripData
import app.notifications.model.Message
import java.util.Date

class NotificationGrouper {

    private var groups: MutableList<TripData> = mutableListOf()
    private var currentGroup: TripData = TripData()
    private var currentDate: Date? = null
    private var currentItems: MutableList<Message> = mutableListOf()

    private fun resetGroup() {
        currentGroup = TripData()
        currentItems = mutableListOf()
    }

    private fun flushGroup(message: Message) {
        currentGroup.title = currentDate?.let {
            it.formatDate("d MMM yyyy, EEE")
        } ?: ""
        currentGroup.items = currentItems
        groups.add(currentGroup)
    }

    fun groupByDate(notificationsList: List<Message>): List<TripData> {
        currentDate = null
        // A new list, so earlier results stay unchanged; an empty input returns it empty.
        groups = mutableListOf()
        resetGroup()
        // Messages without a date join no group; the last message always closes the open group.
        notificationsList.forEachIndexed { index, message ->
            message.createdTime?.apply {
                if (currentDate == null) {
                    currentDate = this
                    resetGroup()
                }
                // Example: Mon 10:00, Mon 08:00, Tue 09:00 flushes a two-item Mon group here, and
                // Tue is flushed at the end.
                if (currentDate != null && !currentDate!!.isSameDay(this)) {
                    flushGroup(message)
                    currentDate = this
                    resetGroup()
                }
                currentItems.add(message)
            }
            if (index == notificationsList.size - 1) {
                flushGroup(message)
            }
        }

        return groups
    }

}
