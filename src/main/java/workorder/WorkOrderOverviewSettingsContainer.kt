/*
 * Groups an optional status, project and grouping choice into one immutable value.
 */
package workorder

import app.fleet2.WorkOrderStatus
import app.ticket.ProjectSummary

data class WorkOrderOverviewSettingsContainer(
    val ticketStatus: WorkOrderStatus?,
    val ticketProject: ProjectSummary?,
    val groupingType: TicketGroupBy?
)
