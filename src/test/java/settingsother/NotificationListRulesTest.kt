/*
 * Unit-checks the notification sorter, filter and grouper on five messages parsed by Gson, with
 * creation times in the date format set on the builder. One message has no time and one is
 * confirmed, to show where each rule puts them.
 */
package settingsother

import app.notifications.model.Message
import com.google.gson.GsonBuilder
import notifications2.FilterType
import notifications2.NotificationFilter
import notifications2.NotificationGrouper
import notifications2.NotificationSorter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The notifications list: newest first, inbox/archive split on Confirmed, one group a day. */
@RunWith(RobolectricTestRunner::class)
class NotificationListRulesTest {

    private val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()

    /**
     * A null time leaves CreatedTime out of the JSON entirely, so the parsed message has no date.
     */
    private fun message(id: Int, time: String?, confirmed: Boolean): Message = gson.fromJson(
        """{"Id":$id,"Subject":"s$id","Confirmed":$confirmed${time?.let { ",\"CreatedTime\":\"$it\"" } ?: ""}}""",
        Message::class.java
    )

    private val messages = listOf(
        message(1, "2026-03-01T12:00:00", false),
        message(2, "2026-03-02T12:00:00", true),
        message(3, null, false),
        message(4, "2026-03-02T12:30:00", false),
        message(5, "2026-03-01T12:30:00", false)
    )

    @Test
    fun inboxIsNewestFirstAndGroupedByDay() {
        val sorted = NotificationSorter().sortNewestFirst(messages)
        // Newest first across both days, and the message without a time goes last.
        assertEquals(listOf(4, 2, 5, 1, 3), sorted.map { it.id })

        val inbox = NotificationFilter().filter(sorted, FilterType.inbox)
        // The inbox drops confirmed message 2 and keeps the sorted order of the rest.
        assertEquals(listOf(4, 5, 1, 3), inbox.map { it.id })

        val groups = NotificationGrouper().groupByDate(inbox)
        // The dateless message joins no group.
        assertEquals(listOf(listOf(4), listOf(5, 1)), groups.map { g -> g.items.map { it.id } })
        // Each day's group carries its own title, so two groups give two distinct titles.
        assertEquals(2, groups.map { it.title }.distinct().size)
    }

    @Test
    fun archiveHoldsOnlyConfirmedAndAllKeepsEverything() {
        val filter = NotificationFilter()
        // The archive keeps only the confirmed message.
        assertEquals(listOf(2), filter.filter(messages, FilterType.archived).map { it.id })
        // The all filter returns a list equal to its input, element for element.
        assertEquals(messages, filter.filter(messages, FilterType.all))
    }
}
