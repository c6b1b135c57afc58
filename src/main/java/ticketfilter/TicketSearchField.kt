/*
 * Searchable ticket fields, each paired with a distinct integer value.
 */
package ticketfilter

enum class TicketSearchField(val value: Int) {
    summary(0),
    ticketDescription(1),
}
