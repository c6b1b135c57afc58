/*
 * Pairs an optional trip assignment with whether projects and tickets apply.
 */
package app.machines3

data class TripAssignmentContainer(
    val tripAssignment: TripAssignment?,
    val isProjectApplicable: Boolean,
    val isTicketApplicable: Boolean
)
