/*
 * Splits trips into day groups titled with their date, in one pass over the list in the given
 * order. Trips without a performed date are skipped. A new group starts whenever a trip's day
 * differs from the current group's, so same-day trips share a group only when they are adjacent:
 * Mon, Mon, Tue, Mon gives three groups. The fields carry the open group between steps and are
 * reset at the start of each groupTrips call.
 */
package app.ticket.grouping

import app.i18n.formatDate
import app.i18n.isSameDay
import app.machines3.ItemListState
import app.ticket.TicketWork
import java.util.Date

class TicketTripGrouper {

    private var currentDate: Date? = null
    private var currentContainer = ItemListState()
    private var currentTickets: MutableList<TicketWork> = mutableListOf()
    private var ticketTripsContainerList: MutableList<ItemListState> = mutableListOf()

    private fun resetCurrent() {
        currentContainer = ItemListState()
        currentTickets = mutableListOf()
    }

    private fun flushGroup() {
        currentContainer.title = currentDate?.let { it.formatDate("d MMM yyyy, EEE") }.orEmpty()
        currentContainer.items = currentTickets
        ticketTripsContainerList.add(currentContainer)
    }

    fun groupTrips(ticketTripsList: List<TicketWork>): List<ItemListState> {
        currentDate = null
        ticketTripsContainerList = mutableListOf()
        resetCurrent()

        ticketTripsList.forEach { ticketTrip ->

            ticketTrip.performedDate?.let { ticketTripDate ->

                if (currentDate == null) {
                    currentDate = ticketTripDate
                    resetCurrent()
                }

                currentDate?.let {
                    if (!it.isSameDay(ticketTripDate)) {
                        flushGroup()
                        currentDate = ticketTripDate
                        resetCurrent()
                    }
                }

                //单个ticket
                currentTickets.add(ticketTrip)
            }
        }

        if (currentTickets.isNotEmpty()) {
            flushGroup()
        }

        return ticketTripsContainerList
    }

}
