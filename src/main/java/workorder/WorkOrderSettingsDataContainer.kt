/*
 * Carries settings in and out of the settings screen: a required, mutable view mode, plus optional
 * status, project and grouping.
 */
package workorder

import app.fleet2.WorkOrderStatus
import app.ticket.ProjectSummary
import workorder2.WorkOrderViewMode

data class WorkOrderSettingsDataContainer(
        var workOrderSettingsType: WorkOrderViewMode,
        val ticketStatus: WorkOrderStatus?,
        val ticketProject: ProjectSummary?,
        val groupingType: TicketGroupBy?
)
