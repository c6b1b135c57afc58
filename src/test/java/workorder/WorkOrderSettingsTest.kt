/*
 * Restores the settings view model with the ticket list mode, a completed status, a customer and
 * priority grouping. It then checks that initView yields no switch rows and one radio group of
 * day, week and customer, with day selected. Finally, picking week and calling loadExpenses must
 * give a state holding week, the completed status and the same customer.
 */
package workorder

import app.fleet2.WorkOrderStatus
import app.table.radio.RadioGroupAdapter
import app.ticket.ProjectSummary
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tableswitch.TableSwitchItem
import workorder2.WorkOrderViewMode
import workorder2.WorkOrderViewModel

/**
 * The work-order view settings. The chosen grouping comes back with the kept status and
 * customer, and completed tickets are not offered grouping by priority.
 */
@RunWith(RobolectricTestRunner::class)
class WorkOrderSettingsTest {

    @Test
    fun chosenGroupingIsReturnedWithStatusAndCustomer() {
        val settings = WorkOrderViewModel()
        val customer = ProjectSummary().apply { projectId = 7; projectName = "Harbour works" }
        settings.restoreState(WorkOrderSettingsDataContainer(
            WorkOrderViewMode.ticketsList, WorkOrderStatus.completed, customer, TicketGroupBy.priority))
        settings.initView()

        // The rows come from errorEvents; the !! fails the test with a NullPointerException if
        // nothing was posted there.
        val rows = settings.errorEvents.value!!
        assertEquals(0, rows.filterIsInstance<TableSwitchItem>().size)
        val grouping = rows.filterIsInstance<RadioGroupAdapter>().single()
        assertEquals(listOf(TicketGroupBy.day, TicketGroupBy.week, TicketGroupBy.customer), grouping.items.map { it.value })
        // Priority was restored but is not among the items, and the selected item is day instead.
        assertEquals(TicketGroupBy.day, grouping.getSelectedItem()?.value)

        settings.onItemSelected(grouping, grouping.items.first { it.value == TicketGroupBy.week })
        settings.loadExpenses()

        val result = settings.getStateLiveData().value!!
        assertEquals(TicketGroupBy.week, result.groupingType)
        assertEquals(WorkOrderStatus.completed, result.ticketStatus)
        assertEquals(7, result.ticketProject?.projectId)
        assertEquals("Harbour works", result.ticketProject?.projectName)
    }
}
