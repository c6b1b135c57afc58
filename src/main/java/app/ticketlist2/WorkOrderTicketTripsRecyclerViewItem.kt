/*
 * Pairs a row's RowType with an untyped payload, defaulting to unspecified and null.
 */
package app.ticketlist2

data class WorkOrderTicketTripsRecyclerViewItem(
    var viewType: RowType = RowType.unspecified,
    var anObject: Any? = null,
)
