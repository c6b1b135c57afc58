package workorder

/**
 * Totals over the billable work logs of one ticket: their count, trip and work seconds and
 * kilometres.
 */
class TicketTripJournal(
    private val selectedTickets: Int,
    private val totalTripSeconds: Int,
    private val totalWorkSeconds: Int,
    private val totalDistanceKm: Double
) {
    fun getTicketTripsCount(): Int = selectedTickets

    fun getTripTime(): Int = totalTripSeconds

    fun getSpentTime(): Int = totalWorkSeconds

    fun getDistance(): Double = totalDistanceKm
}
