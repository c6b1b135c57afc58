/*
 * Holds the filter screen's choices for other observers: the chosen ticket field and status go out
 * through SingleLiveEvent, and the ticket field list is kept in MutableLiveData. Each setter
 * assigns value directly, so callers must be on the main thread.
 */
package workorder

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.fleet2.WorkOrderStatus
import app.ticket.ProjectSummary
import app.ticket.TicketWork
import app.util.SingleLiveEvent

class WorkOrderFilterViewModel: ViewModel() {

    val selectedTicketField = SingleLiveEvent<ProjectSummary>()
    val selectedStatus = SingleLiveEvent<WorkOrderStatus>()
    val ticketFieldsList = MutableLiveData<List<TicketWork>>()

    /**
     * A null argument is passed on as is, so observers must handle a null selection.
     */
    fun postSelectedTicketField(projectSummary: ProjectSummary?) {
        selectedTicketField.value = projectSummary
    }

    fun postSelectedStatus(status: WorkOrderStatus?) {
        selectedStatus.value = status
    }

    fun postTicketFieldsList(list: List<TicketWork>) {
       ticketFieldsList.value = list
    }
}
