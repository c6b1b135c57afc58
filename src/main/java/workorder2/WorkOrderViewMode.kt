/*
 * Ticket list or map display, each with an integer value.
 */
package workorder2

enum class WorkOrderViewMode(val value: Int) {
    ticketsList(0),
    ticketsMap(1)
}
