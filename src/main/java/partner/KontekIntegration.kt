/*
 * A partner integration that locks trips, does not allow trips to be edited, and warns before work
 * trips are approved. getApprovalWarning counts the work-type trips and picks one of three warning
 * texts by how many of the list they are. Login only runs the callback, and session reset does
 * nothing. The integration counts as enabled while the repository reports offline.
 */
package partner

import app.data.DataRepository
import app.fleet2.UsageType
import app.i18n.normalize
import app.journal.entity.Trip
import app.machines3.TripAssignment
import app.model.reporting.LoginResponse

class KontekIntegration(private val braroVelService: DataRepository) : BraroVel {
    override fun resetSession() {}

    override fun login(partnerLoginResult: LoginResponse, driverIdentityCode: String?, context: android.content.Context?, callback: (() -> Unit)?) {
        callback?.invoke()
    }

    override fun getApprovalWarning(
        tripsList: List<Trip>,
        usageType: UsageType?,
        tripAssignment: TripAssignment?
    ): String? {
        // A given usage type overrides each trip's own type
        val workTypeTrips = tripsList.filter { (usageType ?: it.tripType) == app.fleet2.UsageType.workType }
        // If a usage type is given, every trip counts when that type is workType and none do
        // otherwise. No work trip, which includes an empty list, means no warning.
        if (workTypeTrips.isEmpty()) return null
        
        // The singular text is used when a single trip is a work trip, the plural when all of
        // several are, and the specific text when only some are. For example, 4 trips with 1 work
        // trip gives the specific text.
        return if (tripsList.size == workTypeTrips.size) {
            if (workTypeTrips.size == 1) {
                String.format(normalize("partner_integration_approve_and_lock_trip_warning_kontek"), companyName)
            } else {
                String.format(normalize("partner_integration_approve_and_lock_trips_warning_kontek"), companyName)
            }
        } else {
            String.format(normalize("partner_integration_approve_and_lock_trips_warning_specific_kontek"), companyName)
        }
    }

    override val maxTripCount: Int?
        get() = null

    override val ticketSearchHint: String?
        get() = null

    override val requestLimit: Int?
        get() = null

    override val emptyStateText: String
        get() = ""

    override val isEnabled: Boolean
        get() = braroVelService.isOffline

    override val statusCode: Int?
        get() = null

    override val companyName: String?
        get() = normalize("partner_company_kontek")

    override val projectSearchHint: String?
        get() = null

    override val isBulkApprovalAllowed: Boolean
        get() = false

    override val isTripListVisible: Boolean
        get() = false

    override val isAutoLoginEnabled: Boolean
        get() = false

    override val isCompanyFilterEnabled: Boolean
        get() = true

    override val isTripsEditable: Boolean
        get() = false

    override val isAutoApproveEnabled: Boolean
        get() = false

    override val isTripLockingEnabled: Boolean
        get() = true

    override val isSelectionRequired: Boolean
        get() = false
}
