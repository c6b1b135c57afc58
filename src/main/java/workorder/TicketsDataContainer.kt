/*
 * Option list states for one work order status. The summary container stays hidden unless false is
 * passed.
 */
package workorder

import app.fleet2.WorkOrderStatus
import app.machines3.OptionListState

data class TicketsDataContainer(
    var ticketsContainersList: List<OptionListState>,
    var statusType: WorkOrderStatus,
    var shouldHideTicketsSummaryContainer: Boolean = true
)
