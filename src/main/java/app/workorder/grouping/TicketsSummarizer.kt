/*
 * Totals the flagged tickets across all containers: their count and the sums of trip seconds, work
 * seconds and kilometres from their ticketWorks, returned as one TicketsSummary.
 */
package app.workorder.grouping

import app.machines3.OptionListState
import app.ticket.Ticket
import app.ticket.TicketWork
import workorder.TicketsSummary

public class TicketsSummarizer {
  public fun summarize(ticketsContainersList: List<OptionListState>): TicketsSummary {
    var tripSecondsTotal: Int = 0
    var workSecondsTotal: Int = 0
    var distanceKmTotal: Double = 0.0
    var flaggedTickets: ArrayList<Ticket> = ArrayList<Ticket>()
    var iterator: Iterator<OptionListState> = ticketsContainersList.iterator()
    while (iterator.hasNext()) {
      val element: OptionListState = iterator.next()
      var iter: Iterator<Ticket> = element.options.iterator()
      while (iter.hasNext()) {
        val ticket: Ticket = iter.next()
        // A ticket listed in two containers is counted and summed twice, and a ticket with null
        // ticketWorks adds to the count only.
        if (ticket.flagged) {
          flaggedTickets.add(ticket)
          var trips: List<TicketWork>? = ticket.ticketWorks
          if (trips != null) {
            var iter2: Iterator<TicketWork> = trips.iterator()
            while (iter2.hasNext()) {
              val trip: TicketWork = iter2.next()
              tripSecondsTotal += trip.tripSeconds
              workSecondsTotal += trip.workSeconds
              distanceKmTotal += trip.distanceKm
            }
          }
        }
      }
    }
    // For example, one flagged ticket with a single work of 600, 1800 and 12.5 plus one flagged
    // ticket with no works gives TicketsSummary(2, 600, 1800, 12.5).
    return TicketsSummary(flaggedTickets.size, tripSecondsTotal, workSecondsTotal, distanceKmTotal)
  }
}
