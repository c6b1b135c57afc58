/*
 * Splits a ticket list into titled OptionListState groups, one for each run of consecutive tickets
 * with the same projectName, keeping input order. groupByCustomer resets the working fields, then
 * walks the list: a change of name closes the open group through flushGroup and opens another with
 * startNewGroup. Equal names that are not next to each other form separate groups, so only input
 * already ordered by project gives one group per name.
 */
package app.workorder.grouping

import app.machines3.OptionListState
import app.ticket.Ticket

public class ByCustomerGrouper {
  private var customerGroups: MutableList<OptionListState> = ArrayList<OptionListState>()

  private var currentCustomer: String? = null

  private var currentGroupContainer: OptionListState = OptionListState()

  private var currentGroupTickets: MutableList<Ticket> = ArrayList<Ticket>()

  private fun startNewGroup() {
    currentGroupContainer = OptionListState()
    currentGroupTickets = ArrayList<Ticket>()
  }

  private fun flushGroup(customerKey: String) {
    currentGroupContainer.title = customerKey
    currentGroupContainer.options = currentGroupTickets
    customerGroups.add(currentGroupContainer)
  }

  public fun groupByCustomer(ticketsList: List<Ticket>): MutableList<OptionListState> {
    currentCustomer = null
    customerGroups = ArrayList<OptionListState>()
    currentGroupTickets = ArrayList<Ticket>()
    val iterator = ticketsList.iterator()
    while (iterator.hasNext()) {
      val ticket = iterator.next()
      val customerKey = ticket.projectName
      // Tickets without a projectName are dropped and appear in no group.
      if (customerKey == null) {
        continue
      }
      if (currentCustomer == null) {
        currentCustomer = customerKey
        startNewGroup()
      }
      if (currentCustomer != null) { 
            if (currentCustomer != customerKey) {
              flushGroup(currentCustomer!!)
              currentCustomer = customerKey
              startNewGroup()
            }
          }
      currentGroupTickets.add(ticket)
    }

    // Closes the last open group, and if every ticket lacked a name the result is an empty list.
    if (currentGroupTickets.isNotEmpty()) {
      if (currentCustomer != null) {
            flushGroup(currentCustomer!!)
          }
    }

    return customerGroups
  }
}
