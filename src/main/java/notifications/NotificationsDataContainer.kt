/*
 * Holds the notification list items and whether the list should scroll to the top.
 */
package notifications

import app.machines3.TripData

data class NotificationsDataContainer(
    val notificationsContainersList: List<TripData> = emptyList(),
    val shouldScrollToTop: Boolean = false
)
