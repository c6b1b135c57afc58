/*
 * Ticket filter choices, each paired with a distinct integer value.
 */
package ticketfilter

enum class TicketFilterType(val value: Int) {
    all(0),
    newAndAssigned(1),
    completed(2),
    coordinateAvailable(3)
}
