/*
 * Orders messages newest first by createdTime, returning a new sorted list and leaving the input
 * untouched.
 */
package notifications2

import app.notifications.model.Message

class NotificationSorter {

    fun sortNewestFirst(notificationsList: List<Message>): List<Message> {

        val sorted = notificationsList
            .sortedWith(DateDescendingComparator())
        return sorted
    }

    internal class DateDescendingComparator : Comparator<Message> {
        // reverse order (descending)
        override fun compare(message1: Message, message2: Message): Int {
            val date1 = message1.createdTime
            val date2 = message2.createdTime
            // compareValues ranks null below any date, so with the swap undated messages sort
            // last; equal times keep their order because the sort is stable.
            return compareValues(date2, date1)
        }
    }

}
