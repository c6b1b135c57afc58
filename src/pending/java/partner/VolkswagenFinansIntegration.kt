package partner

import android.content.Context
import app.data.DataRepository
import app.fleet2.UsageType
import app.i18n.normalize
import app.journal.entity.Trip
import app.machines3.TripAssignment

class VolkswagenFinansIntegration(
    private val braroVelService: DataRepository
) : BraroVel {

    /**
     * Availability follows the repository permission, not the login state.
     */
    override fun isEnabled(): Boolean =
        braroVelService.hasPermission()

    override fun getCompanyName(): String =
        normalize("partner_company_volkswagenfinans")

    /**
     * Same value the registry falls back to when no integration exists, so the placeholder is
     * blank either way.
     */
    override fun getEmptyStateText(): String =
        ""

    override fun isAutoLoginEnabled(): Boolean =
        false

    override fun resetSession() {}

    override fun getRequestLimit(): Int? =
        null

    override fun getStatusCode(): Int? =
        null

    override fun login(
        partnerLoginResult: app.model.reporting.LoginResponse,
        s: String?,
        context: Context?,
        onComplete: (() -> Unit)?
    ) {
        // Nothing is checked or shown; the callback runs at once so a caller waiting on it
        // continues.
        onComplete?.invoke()
    }

    override fun isTripListVisible(): Boolean =
        false

    override fun isTripLockingEnabled(): Boolean =
        false

    override fun isCompanyFilterEnabled(): Boolean =
        false

    override fun isSelectionRequired(): Boolean =
        false

    override fun getProjectSearchHint(): String? =
        null

    override fun getTicketSearchHint(): String? =
        null

    override fun getMaxTripCount(): Int? =
        null

    override fun isBulkApprovalAllowed(): Boolean =
        false

    /**
     * Returning true keeps this type out of getSupportedCompanyTypes.
     */
    override fun isTripsEditable(): Boolean =
        true

    override fun isAutoApproveEnabled(): Boolean =
        false

    override fun getApprovalWarning(
        tripsList: List<Trip>,
        usageType: UsageType?,
        tripAssignment: TripAssignment?
    ): String? = null
}
