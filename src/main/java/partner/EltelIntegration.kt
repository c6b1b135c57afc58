/*
 * A partner integration with ticket and project search, bulk approval and trip locking, whose
 * approval warning depends on which trips carry a ticket or project. getApprovalWarning keeps the
 * trips that have one of these, either their own or one from a given assignment, and that have a
 * positive distance. It then picks one of three warning texts by how many of the list qualify.
 * Login just runs the callback, and session reset does nothing.
 */
package partner

import app.data.DataRepository
import app.fleet2.UsageType
import app.i18n.normalize
import app.journal.entity.Trip
import app.machines3.TripAssignment
import app.model.reporting.LoginResponse

class EltelIntegration(private val braroVelService: DataRepository) : BraroVel {
    override fun resetSession() {}

    override fun login(partnerLoginResult: LoginResponse, driverIdentityCode: String?, context: android.content.Context?, callback: (() -> Unit)?) {
        callback?.invoke()
    }

    override val requestLimit: Int?
        get() = 9

    override val emptyStateText: String
        get() = ""

    override fun getApprovalWarning(
        tripsList: List<Trip>,
        usageType: UsageType?,
        tripAssignment: TripAssignment?
    ): String? {
        // A given assignment overrides each trip's own ticket and project
        val tripsWithTicketAndProject = tripsList.filter { 
            var ticketId = it.ticketId
            var projectId = it.projectId
            if (tripAssignment != null) {
                // With an assignment, both ids come from it even when its work order or project is
                // null, so the trip's own ids no longer count.
                ticketId = tripAssignment.workOrder?.ticketId
                projectId = tripAssignment.project?.id
            }
            (ticketId != null || projectId != null) && (it.tripDistanceKm ?: 0.0) > 0.0 
        }
        
        // When no trip qualifies, including for an empty list, there is no warning.
        if (tripsWithTicketAndProject.isEmpty()) return null
        
        // If all trips qualify, the singular or plural text is chosen; if only some do, the
        // specific text is. For example, 1 of 1 gives the singular text, 3 of 3 the plural, and 2
        // of 3 the specific one.
        return if (tripsList.size == tripsWithTicketAndProject.size) {
            if (tripsWithTicketAndProject.size == 1) {
                String.format(normalize("partner_integration_approve_and_lock_trip_warning_eltel"), companyName)
            } else {
                String.format(normalize("partner_integration_approve_and_lock_trips_warning_eltel"), companyName)
            }
        } else {
            String.format(normalize("partner_integration_approve_and_lock_trips_warning_specific_eltel"), companyName)
        }
    }

    override val isEnabled: Boolean
        get() = braroVelService.isActive

    override val statusCode: Int?
        get() = null

    override val companyName: String?
        get() = normalize("partner_company_eltel")

    override val ticketSearchHint: String?
        get() = normalize("partner_integration_eltel_ticket_search_placeholder")

    override val projectSearchHint: String?
        get() = normalize("partner_integration_eltel_project_search_placeholder")

    override val maxTripCount: Int?
        get() = 8

    override val isBulkApprovalAllowed: Boolean
        get() = true

    override val isTripListVisible: Boolean
        get() = false

    override val isAutoLoginEnabled: Boolean
        get() = false

    override val isCompanyFilterEnabled: Boolean
        get() = true

    override val isTripsEditable: Boolean
        get() = true

    override val isAutoApproveEnabled: Boolean
        get() = false

    override val isTripLockingEnabled: Boolean
        get() = true

    override val isSelectionRequired: Boolean
        get() = false
}
