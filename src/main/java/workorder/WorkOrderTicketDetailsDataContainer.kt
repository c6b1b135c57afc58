/*
 * Input for the ticket details activity, built by openTicketDetails. All fields are optional
 * except actionType, which Gson writes as "0", "1" or "2".
 */
package workorder

import app.fleet2.WorkOrderStatus
import app.ticket.ProjectSummary
import app.ticket.TicketFieldGroup

data class WorkOrderTicketDetailsDataContainer(
        var ticketTemplate: TicketFieldGroup?,
        var ticketId: Int?,
        var ticketProject: ProjectSummary?,
        var status: WorkOrderStatus?,
        var actionType: WorkOrderActionType)
