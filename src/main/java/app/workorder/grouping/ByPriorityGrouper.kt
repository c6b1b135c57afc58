/*
 * Sorts tickets by priority into OptionListState groups for display. groupByPriority clears the
 * four bucket lists, puts each ticket into the list that matches its priority, then wraps each
 * non-empty list in a titled container through the add helpers. Group order is always urgent,
 * high, normal, low, whatever the input order, and within a group the input order is kept.
 */
package app.workorder.grouping

import app.fleet2.Priority
import app.i18n.normalize
import app.machines3.OptionListState
import app.ticket.Ticket

public class ByPriorityGrouper {
  private var priorityGroups: MutableList<OptionListState> = ArrayList<OptionListState>()

  private var urgentTickets: MutableList<Ticket> = ArrayList<Ticket>()

  private var highTickets: MutableList<Ticket> = ArrayList<Ticket>()

  private var normalTickets: MutableList<Ticket> = ArrayList<Ticket>()

  private var lowTickets: MutableList<Ticket> = ArrayList<Ticket>()

  /**
   * The container takes the bucket list itself, not a copy, and gets its title from normalize.
   */
  private fun addHighGroup() {
    val container: OptionListState = OptionListState()
    container.title = normalize("work_order_high_priority")
    container.options = highTickets
    priorityGroups.add(container)
  }

  private fun addLowGroup() {
    val container: OptionListState = OptionListState()
    container.title = normalize("work_order_low_priority")
    container.options = lowTickets
    priorityGroups.add(container)
  }

  private fun addNormalGroup() {
    val container: OptionListState = OptionListState()
    container.title = normalize("work_order_normal_priority")
    container.options = normalTickets
    priorityGroups.add(container)
  }

  private fun addUrgentGroup() {
    val container: OptionListState = OptionListState()
    container.title = normalize("work_order_urgent_priority")
    container.options = urgentTickets
    priorityGroups.add(container)
  }

  public fun groupByPriority(ticketsList: List<Ticket>): MutableList<OptionListState> {
    priorityGroups = ArrayList<OptionListState>()
    urgentTickets = ArrayList<Ticket>()
    highTickets = ArrayList<Ticket>()
    normalTickets = ArrayList<Ticket>()
    lowTickets = ArrayList<Ticket>()
    val iterator = ticketsList.iterator()
    while (iterator.hasNext()) {
      val ticket = iterator.next()
      // Tickets whose priority is none of these four values end up in no group.
      if (ticket.priority == Priority.urgent) {
        urgentTickets.add(ticket)
      }
      if (ticket.priority == Priority.high) {
        highTickets.add(ticket)
      }
      if (ticket.priority == Priority.normal) {
        normalTickets.add(ticket)
      }
      if (ticket.priority == Priority.low) {
        lowTickets.add(ticket)
      }
    }
    // The order of these checks is the display order, and an empty bucket adds no group, so input
    // with only low tickets gives one group.
    if (urgentTickets.size > 0) {
      addUrgentGroup()
    }
    if (highTickets.size > 0) {
      addHighGroup()
    }
    if (normalTickets.size > 0) {
      addNormalGroup()
    }
    if (lowTickets.size > 0) {
      addLowGroup()
    }
    return priorityGroups
  }
}
