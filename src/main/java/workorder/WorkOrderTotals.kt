package workorder

/**
 * Sums over the tickets of one group: work time and travel time in seconds, distance in kilometres.
 */
data class WorkOrderTotals(
    val time: Int,
    val parking: Int,
    val odometer: Double
)
