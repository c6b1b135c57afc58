/*
 * Ticket grouping choices, each with a fixed number from 0 to 3 in value.
 */
package workorder

enum class TicketGroupBy(val value: Int) {
    day(value = 0),
    week(value = 1),
    priority(value = 2),
    customer(value = 3);
}
