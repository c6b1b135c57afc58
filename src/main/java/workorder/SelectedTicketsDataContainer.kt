/*
 * The ticket count is always present; trip time, spent time and distance are nullable.
 */
package workorder

data class SelectedTicketsDataContainer(
    val ticketsCount: Int,
    val tripTime: Int?,
    val spentTime: Int?,
    val distance: Double?
)
