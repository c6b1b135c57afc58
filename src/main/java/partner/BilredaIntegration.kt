/*
 * A partner integration that does not handle login itself: login just runs the callback, and no
 * approval warning is ever given. The integration counts as enabled while the repository reports
 * connected. Most other settings are fixed: no limits or search hints, trips visible and editable,
 * and no auto login, company filter, auto approval or locking.
 */
package partner

import app.data.DataRepository
import app.fleet2.UsageType
import app.i18n.normalize
import app.journal.entity.Trip
import app.machines3.TripAssignment
import app.model.reporting.LoginResponse

class BilredaIntegration(private val braroVelService: DataRepository) : BraroVel {
    override fun resetSession() {
        // Reset flushes the repository, where Alnotec starts it instead.
        braroVelService.flush()
    }

    override fun login(partnerLoginResult: LoginResponse, driverIdentityCode: String?, context: android.content.Context?, callback: (() -> Unit)?) {
        // The login result and driver code are not read, so the callback runs whatever the server
        // answered.
        callback?.invoke()
    }

    override fun getApprovalWarning(
        tripsList: List<Trip>,
        usageType: UsageType?,
        tripAssignment: TripAssignment?
    ): String? = null

    override val maxTripCount: Int?
        get() = null

    override val ticketSearchHint: String?
        get() = null

    override val requestLimit: Int?
        get() = null

    /**
     * Enablement is read from the repository each time, not stored.
     */
    override val isEnabled: Boolean
        get() = braroVelService.isConnected

    override val statusCode: Int?
        get() = null

    override val companyName: String?
        get() = normalize("partner_company_bilreda")

    override val projectSearchHint: String?
        get() = null

    override val isBulkApprovalAllowed: Boolean
        get() = false

    override val isTripListVisible: Boolean
        get() = true

    override val isAutoLoginEnabled: Boolean
        get() = false

    override val isCompanyFilterEnabled: Boolean
        get() = false

    override val isTripsEditable: Boolean
        get() = true

    override val emptyStateText: String
        get() = ""

    override val isAutoApproveEnabled: Boolean
        get() = false

    override val isTripLockingEnabled: Boolean
        get() = false

    override val isSelectionRequired: Boolean
        get() = false
}
