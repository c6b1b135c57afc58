/*
 * Declares a contract made of a session reset, a login, an optional warning for a list of trips,
 * and read-only settings and flags; implementations supply all behavior.
 */
package partner

import app.fleet2.UsageType
import app.journal.entity.Trip
import app.machines3.TripAssignment
import app.model.reporting.LoginResponse

interface BraroVel {
    fun resetSession()

    /**
     * Only the login result is required; the driver code, context and callback may be null.
     */
    fun login(
        partnerLoginResult: LoginResponse, 
        driverIdentityCode: String?, 
        context: android.content.Context?, 
        callback: (() -> Unit)?
    )

    /**
     * Usage type and assignment may be null; the result is null or a warning string.
     */
    fun getApprovalWarning(
        tripsList: List<Trip>, 
        usageType: UsageType?, 
        tripAssignment: TripAssignment?
    ): String?

    val requestLimit: Int?

    val isEnabled: Boolean

    val statusCode: Int?

    val companyName: String?

    val ticketSearchHint: String?

    val projectSearchHint: String?

    val maxTripCount: Int?

    val emptyStateText: String

    val isBulkApprovalAllowed: Boolean

    val isTripListVisible: Boolean

    val isAutoLoginEnabled: Boolean

    val isCompanyFilterEnabled: Boolean

    val isTripsEditable: Boolean

    val isAutoApproveEnabled: Boolean

    val isTripLockingEnabled: Boolean

    val isSelectionRequired: Boolean
}
