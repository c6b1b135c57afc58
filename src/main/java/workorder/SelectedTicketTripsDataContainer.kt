/*
 * The trip count is always present; trip time, spent time and distance are nullable.
 */
package workorder

data class SelectedTicketTripsDataContainer(
    val ticketTripsCount: Int,
    val tripTime: Int?,
    val spentTime: Int?,
    val distance: Double?
)
