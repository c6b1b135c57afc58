/*
 * Groups tickets into day sections for display, each an OptionListState titled with a formatted
 * date. groupByDate takes each ticket's completion or due time and adds the ticket to the open
 * group while isSameDay holds against the date that opened the group. Otherwise it closes that
 * group and starts a new one. Tickets with no such time go into one group at the end. The working
 * state lives in fields that are reset at the start of each call.
 */
package app.workorder.grouping

import app.i18n.formatDate
import app.i18n.isSameDay
import app.i18n.normalize
import app.machines3.OptionListState
import app.ticket.Ticket
import java.util.Date

public class ByDateGrouper {
  private var dateGroups: MutableList<OptionListState> = ArrayList<OptionListState>()

  private var currentDate: Date? = null

  private var currentGroupContainer: OptionListState = OptionListState()

  private var currentGroupTickets: MutableList<Ticket> = ArrayList<Ticket>()

  private fun startNewGroup() {
    currentGroupContainer = OptionListState()
    currentGroupTickets = ArrayList<Ticket>()
  }

  private fun flushGroup() {
    currentGroupContainer.title = currentDate?.let { it.formatDate("d MMM yyyy, EEE") } ?: ""
    currentGroupContainer.options = currentGroupTickets
    dateGroups.add(currentGroupContainer)
  }

  public fun groupByDate(ticketsList: List<Ticket>, sortByCompletion: Boolean): MutableList<OptionListState> {
    currentDate = null
    dateGroups = ArrayList<OptionListState>()
    currentGroupTickets = ArrayList<Ticket>()
    val ticketsWithoutDueDate: MutableList<Ticket> = ArrayList<Ticket>()
    startNewGroup()
    val iterator = ticketsList.iterator()
    while (iterator.hasNext()) {
      val ticket = iterator.next()
      // For example, two tickets on one day, one on the next day and one with no time give groups
      // of 2, 1 and 1, with the undated group last.
      val activeDate = if (sortByCompletion) ticket.completedLocalTime else ticket.dueLocalTime
      if (activeDate == null) {
        ticketsWithoutDueDate.add(ticket)
        continue
      }
      if (currentDate == null) {
        currentDate = activeDate
        startNewGroup()
      }
      if (currentDate != null) { 
        if (!currentDate!!.isSameDay(activeDate)) {
          flushGroup()
          currentDate = activeDate
          startNewGroup()
        }
      }
      currentGroupTickets.add(ticket)
    }

    if (currentGroupTickets.isNotEmpty()) {
      flushGroup()
    }

    // The undated group keeps the no-due-date title even when sortByCompletion is true.
    if (ticketsWithoutDueDate.isNotEmpty()) {
      val noDueContainer: OptionListState = OptionListState()
      noDueContainer.title = normalize("work_order_no_due_date")
      noDueContainer.options = ticketsWithoutDueDate
      dateGroups.add(noDueContainer)
    }

    return dateGroups
  }
}
