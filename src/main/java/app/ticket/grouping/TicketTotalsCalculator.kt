/*
 * Sums trip seconds, work seconds and distance over the billable trips of every group and returns
 * them, with the count of those trips, as a journal. Trips not marked billable add nothing,
 * whichever group they sit in.
 */
package app.ticket.grouping

import app.machines3.ItemListState
import app.ticket.TicketWork
import workorder.TicketTripJournal

class TicketTotalsCalculator {
    fun calculateTotals(ticketTripsContainersList: List<ItemListState>): TicketTripJournal {

        val selectedTickets = mutableListOf<TicketWork>()
        var totalTripTime = 0
        var totalWorkTime = 0
        var totalDistance = 0.0

        // Example: billable trips of 600 s and 900 s, with 2.5 and 4.0 km, give 2 tickets, 1500
        // trip seconds and 6.5 km.
        ticketTripsContainersList.forEach { group ->
            group.items.forEach { ticketTrip ->
                if (ticketTrip.billable) {
                    selectedTickets.add(ticketTrip)
                    totalTripTime += ticketTrip.tripSeconds
                    totalWorkTime += ticketTrip.workSeconds
                    totalDistance += ticketTrip.distanceKm
                }
            }
        }

        return TicketTripJournal(
            selectedTickets = selectedTickets.size,
            totalTripSeconds = totalTripTime,
            totalWorkSeconds = totalWorkTime,
            totalDistanceKm = totalDistance
        )
    }
}
