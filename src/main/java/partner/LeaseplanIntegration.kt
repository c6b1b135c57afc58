/*
 * Supplies the BraroVel answers for LeasingCompany.leaseplan without any session or remote login.
 * Resetting does nothing, login only runs its callback, and there is never an approval warning.
 * Every optional limit, hint and code is null, and every feature flag is false except trip
 * editing. Whether it is enabled comes from the shared DataRepository, and its company name comes
 * from normalize on a fixed key.
 */
package partner

import app.data.DataRepository
import app.fleet2.UsageType
import app.i18n.normalize
import app.journal.entity.Trip
import app.machines3.TripAssignment
import app.model.reporting.LoginResponse

class LeaseplanIntegration(private val braroVelService: DataRepository) : BraroVel {
    override fun resetSession() {}

    /**
     * Completes at once on the calling thread, and the response, identity code and context play no
     * part; a null callback means nothing happens.
     */
    override fun login(partnerLoginResult: LoginResponse, driverIdentityCode: String?, context: android.content.Context?, callback: (() -> Unit)?) {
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

    override val emptyStateText: String
        get() = ""

    override val isEnabled: Boolean
        get() = braroVelService.isEnabled

    override val statusCode: Int?
        get() = null

    override val companyName: String?
        get() = normalize("partner_company_leaseplan")

    override val projectSearchHint: String?
        get() = null

    override val isBulkApprovalAllowed: Boolean
        get() = false

    override val isTripListVisible: Boolean
        get() = false

    override val isAutoLoginEnabled: Boolean
        get() = false

    override val isCompanyFilterEnabled: Boolean
        get() = false

    override val isTripsEditable: Boolean
        get() = true

    override val isAutoApproveEnabled: Boolean
        get() = false

    override val isTripLockingEnabled: Boolean
        get() = false

    override val isSelectionRequired: Boolean
        get() = false
}
