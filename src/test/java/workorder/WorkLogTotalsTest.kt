/*
 * Checks the ticket grouping helpers on three work logs. TicketTripGrouper splits them by day,
 * TicketSelectionHelper marks the chosen day enabled and the other not, and TicketTotalsCalculator
 * sums only the enabled day.
 */
package workorder

import app.ticket.TicketWork
import app.ticket.grouping.TicketSelectionHelper
import app.ticket.grouping.TicketTotalsCalculator
import app.ticket.grouping.TicketTripGrouper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/**
 * Work log rules: a ticket's work logs are grouped by day, selecting a day selects its logs, and the
 * totals count only the selected logs.
 */
@RunWith(RobolectricTestRunner::class)
class WorkLogTotalsTest {

    private fun log(day: Int, trip: Int, work: Int, km: Double) = TicketWork().apply {
        // Days are offsets of 86,400,000 ms, one day each, from a fixed instant.
        performedDate = Date(1_760_000_000_000L + day * 86_400_000L)
        tripSeconds = trip
        workSeconds = work
        distanceKm = km
    }

    @Test
    fun selectedDayGivesTheTotalsOfItsLogsOnly() {
        val logs = listOf(log(0, 600, 3600, 12.5), log(0, 300, 1800, 4.0), log(1, 900, 7200, 30.0))
        val days = TicketTripGrouper().groupTrips(logs)
        assertEquals(listOf(2, 1), days.map { it.items.size })

        val selection = TicketSelectionHelper()
        selection.setContainerSelected(days[0], true)
        selection.updateContainerSelection(days)
        assertTrue(days[0].enabled)
        assertFalse(days[1].enabled)

        // Only day 0 counts: trips 600 + 300 = 900 s, work 3600 + 1800 = 5400 s and distance 12.5
        // + 4.0 = 16.5 km, over 2 logs.
        val totals = TicketTotalsCalculator().calculateTotals(days)
        assertEquals(2, totals.getTicketTripsCount())
        assertEquals(900, totals.getTripTime())
        assertEquals(5400, totals.getSpentTime())
        assertEquals(16.5, totals.getDistance(), 0.001)
    }
}
