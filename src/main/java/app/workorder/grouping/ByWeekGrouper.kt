/*
 * Groups tickets by calendar week into OptionListState sections. groupByWeek reads each ticket's
 * completion or due time and keeps adding tickets to the open group while isSameWeek holds against
 * the date that opened it. Otherwise it closes that group with flushWeekGroup and starts another.
 * Undated tickets are collected into a final no-due-date group. The fields hold the working state
 * and are reset on each call.
 */
package app.workorder.grouping

import app.i18n.getWeekOfYear
import app.i18n.isSameWeek
import app.i18n.normalize
import app.i18n.utcCalendar
import app.machines3.OptionListState
import app.text.TextUtils
import app.ticket.Ticket
import java.util.Date

public class ByWeekGrouper {
  private var weekGroups: MutableList<OptionListState> = ArrayList<OptionListState>()

  private var currentWeekDate: Date? = null

  private var currentGroupContainer: OptionListState = OptionListState()

  private var currentGroupTickets: MutableList<Ticket> = ArrayList<Ticket>()

  private fun startNewGroup() {
    currentGroupContainer = OptionListState()
    currentGroupTickets = ArrayList<Ticket>()
  }

  /**
   * The title is the week number plus the ISO week-based year of groupDate.
   */
  private fun flushWeekGroup(groupDate: Date) {
    // Both numbers come from the group's first date, and the shared utcCalendar has its time set
    // to that date before weekYear is read, so weekYear belongs to this group and not to an
    // earlier call.
    currentGroupContainer.title = (TextUtils.capitalize(normalize("week")) +
        " " + groupDate.getWeekOfYear() + " " + utcCalendar.apply { time = groupDate }.weekYear)
    currentGroupContainer.options = currentGroupTickets
    weekGroups.add(currentGroupContainer)
  }

  public fun groupByWeek(ticketsList: List<Ticket>, sortByCompletion: Boolean): MutableList<OptionListState> {
    currentWeekDate = null
    weekGroups = ArrayList<OptionListState>()
    currentGroupTickets = ArrayList<Ticket>()
    val ticketsWithoutDueDate: MutableList<Ticket> = ArrayList<Ticket>()
    val iterator = ticketsList.iterator()
    while (iterator.hasNext()) {
      val ticket = iterator.next()
      val activeDate = if (sortByCompletion) ticket.completedLocalTime else ticket.dueLocalTime
      if (activeDate == null) {
        ticketsWithoutDueDate.add(ticket)
        continue
      }
      // Each ticket is compared with the date that opened the group, not with the previous ticket,
      // so only input in date order keeps each week in a single group.
      if (currentWeekDate == null) {
        currentWeekDate = activeDate
        startNewGroup()
      }
      if (currentWeekDate != null) { 
        if (!currentWeekDate!!.isSameWeek(activeDate)) {
          flushWeekGroup(currentWeekDate!!)
          currentWeekDate = activeDate
          startNewGroup()
        }
      }
      currentGroupTickets.add(ticket)
    }

    if (currentGroupTickets.isNotEmpty()) {
      if (currentWeekDate != null) {
            flushWeekGroup(currentWeekDate!!)
          }
    }

    if (ticketsWithoutDueDate.isNotEmpty()) {
      val noDueContainer: OptionListState = OptionListState()
      noDueContainer.title = normalize("work_order_no_due_date")
      noDueContainer.options = ticketsWithoutDueDate
      weekGroups.add(noDueContainer)
    }

    return weekGroups
  }
}
