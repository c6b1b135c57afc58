/*
 * Mutable settings for a work order list: its status, whether tickets load on appear, and the
 * action button.
 */
package workorder

import app.fleet2.WorkOrderStatus

data class WorkOrderInputDataContainer(
    var statusType: WorkOrderStatus,
    var isRequiredLoadTicketsOnAppear: Boolean,
    var shouldShowActionButton: Boolean,
    var actionButtonType: WorkOrderTicketActionType
)
