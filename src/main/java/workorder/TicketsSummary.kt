package workorder

/**
 * Totals over the flagged tickets of a list. Times are seconds and distance is kilometres; a null
 * total is not reported for the current status.
 */
data class TicketsSummary(
    val ticketsCount: Int,
    val tripTime: Int?,
    val spentTime: Int?,
    val distance: Double?
)
