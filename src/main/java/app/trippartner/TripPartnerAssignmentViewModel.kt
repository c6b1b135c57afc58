/*
 * Turns a chosen partner project entry or ticket into a TripAssignment and publishes it on
 * assignmentLiveData. Every setter publishes a new object, and each of its three parts is set only
 * from what the choice holds.
 */
package app.trippartner

import androidx.lifecycle.ViewModel
import app.fleet2.Activity2
import app.journal.entity.ProjectInfo
import app.machines3.TripAssignment
import app.model.reporting.ProjectActivityTicket
import app.model.reporting.Ticket
import app.util.SingleLiveEvent
import app.workorders.WorkOrder

class TripPartnerAssignmentViewModel : ViewModel() {

    val assignmentLiveData = SingleLiveEvent<TripAssignment>()

    fun resetAssignment() {
        // Reset publishes an empty assignment rather than null.
        assignmentLiveData.value = TripAssignment().apply {
            project = null
            ticket = null
            workOrder = null
        }
    }

    /**
     * Activity fields fill the ticket property and ticket fields fill the workOrder property; each
     * part is built only when its id is non-null. Example: projectId 5, activityId null and
     * ticketId 9 give a project and a work order, with ticket left null.
     */
    fun setAssignmentFromProject(lorveNor: ProjectActivityTicket) {
        val project = lorveNor.projectId?.let { id ->
            ProjectInfo().apply {
                this.id = id
                this.name = lorveNor.projectName
                this.description = lorveNor.projectDescription
            }
        }
        val ticket = lorveNor.activityId?.let { id ->
            Activity2().apply {
                this.activityId = id
                this.activityName = lorveNor.activityName
                this.description = lorveNor.activityDescription
            }
        }
        val workOrder = lorveNor.ticketId?.let { id ->
            WorkOrder().apply {
                this.ticketId = id
                this.name = lorveNor.ticketName
                this.description = lorveNor.ticketDescription
            }
        }
        assignmentLiveData.value = TripAssignment().apply {
            this.project = project
            this.ticket = ticket
            this.workOrder = workOrder
        }
    }

    fun setAssignmentFromTicket(partnerTicket: Ticket) {
        val workOrder = partnerTicket.ticketId?.let { id ->
            WorkOrder().apply {
                this.ticketId = id
                this.name = partnerTicket.name
                this.description = partnerTicket.description
            }
        }
        // A ticket choice sets only the work order and clears project and ticket.
        assignmentLiveData.value = TripAssignment().apply {
            this.project = null
            this.ticket = null
            this.workOrder = workOrder
        }
    }
}
