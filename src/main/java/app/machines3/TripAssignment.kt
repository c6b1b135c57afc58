/*
 * Holds the project, activity and work order a trip is assigned to and turns them into display
 * text. fromTrip copies each id with its name and description from a Trip. isUnassigned applies
 * the same null-or-minus-one rule to those ids. createRepresentation builds title, value and
 * description strings from the caller's visibility flags.
 */
package app.machines3

import app.fleet2.Activity2
import app.i18n.normalize
import app.journal.entity.ProjectInfo
import app.journal.entity.Trip
import app.ticket.Ticket

class TripAssignment {
    var project: ProjectInfo? = null
    /**
     * ticket holds the Activity2 built from the trip's activity fields, while workOrder holds a
     * Ticket built from its ticket fields.
     */
    var ticket: Activity2? = null
    var workOrder: Ticket? = null

    companion object {
        /**
         * Each reference is built only when its id is neither null nor -1, so a Trip with all
         * three ids missing gives an assignment for which isUnassigned returns true.
         */
        fun fromTrip(trip: Trip): TripAssignment {
            return TripAssignment().apply {
                val tripProjectId = trip.projectId
                if (tripProjectId != null && tripProjectId != -1) {
                    project = ProjectInfo().apply {
                        id = tripProjectId
                        name = trip.projectName
                        description = trip.projectDescription
                    }
                }

                val tripActivityId = trip.activityId
                if (tripActivityId != null && tripActivityId != -1) {
                    ticket = Activity2().apply {
                        activityId = tripActivityId
                        activityName = trip.activityName
                        description = trip.activityDescription
                    }
                }

                val tripTicketId = trip.ticketId
                if (tripTicketId != null && tripTicketId != -1) {
                    workOrder = Ticket().apply {
                        ticketId = tripTicketId
                        name = trip.ticketName
                        description = trip.ticketDescription
                    }
                }
            }
        }
    }

    /**
     * -1 counts as unset, so the assignment is assigned if any one id holds another non-null
     * value.
     */
    fun isUnassigned(): Boolean {
        val hasAssignedProject = this.project?.id != null && this.project?.id != -1
        val hasAssignedTicket = this.ticket?.activityId != null && this.ticket?.activityId != -1
        val hasAssignedWorkOrder = this.workOrder?.ticketId != null && this.workOrder?.ticketId != -1

        return !(hasAssignedProject || hasAssignedTicket || hasAssignedWorkOrder)
    }

    /**
     * The value and description prefer a set work order when showWorkOrder is true, then a set
     * project when showProject is true; the title checks the project first.
     */
    fun createRepresentation(
        showProject: Boolean,
        showWorkOrder: Boolean,
    ): TripAssignmentRepresentationContainer {
        val workOrderId = this.workOrder?.ticketId
        val projectId = this.project?.id

        // Example: project id 5 and work order id 9 with both flags true give the project title
        // but the work order value and description below.
        val titleText = when {
            projectId != null && projectId != -1 && showProject -> normalize("project")
            workOrderId != null && workOrderId != -1 && showWorkOrder -> normalize("work_order")
            else -> {
                // With nothing set or shown, the title joins the enabled labels with " / ", and
                // both flags false give an empty title.
                val fields = mutableListOf<String>()
                if (showProject) fields.add(normalize("project"))
                if (showWorkOrder) fields.add(normalize("work_order"))

                fields.joinToString(" / ")
            }
        }

        var valueText: String? = null
        var descriptionText: String?

        when {
            workOrderId != null && workOrderId != -1 && showWorkOrder -> {
                valueText = this.workOrder?.name ?: ""

                // Joins project name, activity name and work order description with " -> ",
                // skipping empty parts and repeats; project A, activity B and description A give
                // "A -> B".
                val descriptionFields = mutableListOf<CharSequence>()
                val projectName = this.project?.name
                if (!projectName.isNullOrEmpty()) {
                    descriptionFields.add(projectName)
                }
                val ticketName = this.ticket?.activityName
                if (!ticketName.isNullOrEmpty() && !descriptionFields.contains(ticketName)){
                    descriptionFields.add(ticketName)
                }
                val ticketDescription = this.workOrder?.description
                if (!ticketDescription.isNullOrEmpty() && !descriptionFields.contains(ticketDescription)){
                    descriptionFields.add(ticketDescription)
                }

                descriptionText = descriptionFields.joinToString(" -> ")
            }

            projectId != null && projectId != -1 && showProject -> {
                // A missing project name becomes "", so valueText is non-null in this branch while
                // the description may still be null.
                valueText = this.project?.name ?: ""
                descriptionText = this.project?.description
            }

            else -> {
                descriptionText = null
            }
        }

        return TripAssignmentRepresentationContainer(
            titleText = titleText,
            valueText = valueText,
            descriptionText = descriptionText
        )
    }
}
