/*
 * Supplies the BraroVel settings for the Volkswagen Finans partner. Whether it is enabled comes
 * from the repository's hasPermission, and the company name comes from normalize. Every other
 * option is a fixed value, and login does nothing but call its callback.
 */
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
     * This is read on every access, so it follows the repository's current permission state rather
     * than a value cached when the object was built.
     */
    override val isEnabled: Boolean get() =
        braroVelService.hasPermission()

    override val companyName: String get() =
        normalize("partner_company_volkswagenfinans")

    override val emptyStateText: String get() =
        ""

    override val isAutoLoginEnabled: Boolean get() =
        false

    override fun resetSession() {}

    override val requestLimit: Int? get() =
        null

    override val statusCode: Int? get() =
        null

    override fun login(
        partnerLoginResult: app.model.reporting.LoginResponse,
        s: String?,
        context: Context?,
        onComplete: (() -> Unit)?
    ) {
        // The login response, string and context are ignored, and the callback, if given, runs at
        // once on the calling thread, so a caller waiting on it always continues.
        onComplete?.invoke()
    }

    override val isTripListVisible: Boolean get() =
        false

    override val isTripLockingEnabled: Boolean get() =
        false

    override val isCompanyFilterEnabled: Boolean get() =
        false

    override val isSelectionRequired: Boolean get() =
        false

    override val projectSearchHint: String? get() =
        null

    override val ticketSearchHint: String? get() =
        null

    override val maxTripCount: Int? get() =
        null

    override val isBulkApprovalAllowed: Boolean get() =
        false

    override val isTripsEditable: Boolean get() =
        true

    override val isAutoApproveEnabled: Boolean get() =
        false

    /**
     * This returns no warning, whatever trips, usage type or assignment are passed.
     */
    override fun getApprovalWarning(
        tripsList: List<Trip>,
        usageType: UsageType?,
        tripAssignment: TripAssignment?
    ): String? = null
}
