/*
 * Keeps group enabled flags and item billable flags in step, either pushing a group's state down
 * to its items or deriving it back from them.
 */
package app.ticket.grouping

import app.machines3.ItemListState

class TicketSelectionHelper {

    fun setContainerSelected(ticketTripsContainer: ItemListState, selected: Boolean) {
        ticketTripsContainer.enabled = selected
        ticketTripsContainer.items.forEach { ticketTrip ->
            ticketTrip.billable = selected
        }
    }

    // 每组数据可选择/不可选择
    fun updateContainerSelection(ticketTripsContainersList: List<ItemListState>) {
        ticketTripsContainersList.forEach {
            // An empty group is disabled, because all() alone would be true for no items.
            it.enabled = it.items.size > 0 && it.items.all { item -> item.billable }
        }
    }
}
