/*
 * Turns a work-order Ticket into a MapDrawableItem marker, with a shortened title and a priority
 * icon. Also adds totals summed over the ticket's works, a coordinate check, and a factory that
 * builds a marker from a map position. The marker reads the ticket's fields through getters each
 * time they are accessed, except for the tag and the fixed empty or null fields.
 */
package app.mapping

import app.fleet2.Priority
import app.fleet2.WorkOrderStatus
import app.i18n.normalize
import app.map.MapDrawableItem
import app.ticket.Ticket
import com.tortevio.vallevel.R
import com.google.android.gms.maps.model.LatLng

fun Ticket.toMarker(): MapDrawableItem {
    return object : MapDrawableItem {
        /**
         * The tag holds the ticket itself, so whoever handles the marker can get back to the
         * source Ticket.
         */
        override val tag: Any? = this@toMarker
        override val id: Int
            get() = ticketId
        override val latitude: Double
            get() = this@toMarker.latitude.orZero()
        override val longitude: Double
            get() = this@toMarker.longitude.orZero()
        override val title: String
            get() = summary?.let { title ->
                if (title.length > 20) {
                    title.take(20) + "..."
                } else {
                    title
                }
            } ?: normalize("work_order_no_name")
        override val snippet: String = ""
        override val strokeColor: Int? = null
        override val fillColor: Int? = null
        override val radius: Double? = null
        override val statusIcon: Int?
            get() {
                // Completed tickets show no priority badge at all; otherwise the badge follows the
                // priority, and unspecified gives none.
                if (status == WorkOrderStatus.completed) return null
                return when (priority) {
                    Priority.unspecified -> null
                    Priority.low -> R.drawable.work_order_ticket_priority_low_map
                    Priority.normal -> R.drawable.work_order_ticket_priority_normal_map
                    Priority.high -> R.drawable.work_order_ticket_priority_high_map
                    Priority.urgent -> R.drawable.work_order_ticket_priority_urgent_map
                }
            }
        override val iconRes: Int
            get() = status.getWorkOrderTicketIconResource()
    }
}

/**
 * Sums distanceKm across ticketWorks; a null list gives 0.0 and an empty list gives 0.
 */
val Ticket.totalAmount: Double
    get() = ticketWorks?.sumOf { it.distanceKm } ?: 0.0

/**
 * Sums tripSeconds across ticketWorks, with 0 for a null list.
 */
val Ticket.totalQuantity: Int
    get() = ticketWorks?.sumOf { it.tripSeconds } ?: 0

/**
 * Sums workSeconds across ticketWorks, with 0 for a null list.
 */
val Ticket.totalCount: Int
    get() = ticketWorks?.sumOf { it.workSeconds } ?: 0

val Ticket.hasCoordinates: Boolean
    get() {
        // A coordinate of exactly 0.0 counts as missing, the same as null; both latitude and
        // longitude must be set.
        return (latitude != null && latitude != 0.0) && (longitude != null && longitude != 0.0)
    }

fun Ticket.Companion.toMarkerFromLatLng(ticket: Ticket?, ticketStatus: WorkOrderStatus, lng: LatLng?): MapDrawableItem {
    // Builds a new Ticket instead of changing the one passed in, copying only the id, editAllowed
    // and summary. A null ticket gives id -1 and edit allowed. The status always comes from
    // ticketStatus, and a null LatLng leaves both coordinates null.
    return Ticket().apply {
        ticketId = ticket?.ticketId ?: -1
        editAllowed = ticket?.editAllowed ?: true
        summary = ticket?.summary
        status = ticketStatus
        latitude = lng?.latitude
        longitude = lng?.longitude
    }.toMarker()
}
