/*
 * Picks the map icon drawable for a work order status, where both new statuses share the inbox
 * icon and other statuses return 0.
 */
package app.mapping

import app.fleet2.WorkOrderStatus
import com.tortevio.vallevel.R

fun WorkOrderStatus.getWorkOrderTicketIconResource(): Int = when (this) {
    WorkOrderStatus.completed -> R.drawable.work_order_ticket_status_completed_map
    WorkOrderStatus.assigned -> R.drawable.work_order_ticket_status_mywork_map
    WorkOrderStatus.newStatus, WorkOrderStatus.newAssignedToUser -> R.drawable.work_order_ticket_status_inbox_map
    else -> 0
}
