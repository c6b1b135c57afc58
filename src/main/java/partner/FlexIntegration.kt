/*
 * A partner integration that takes no part in login or approval: login just runs the callback,
 * session reset does nothing, and no approval warning is given. The integration counts as enabled
 * while the repository reports ready. Its trips stay editable and can be locked, while the trip
 * list, bulk approval, company filter and auto approval are off.
 */
package partner

import app.data.DataRepository
import app.fleet2.UsageType
import app.i18n.normalize
import app.journal.entity.Trip
import app.machines3.TripAssignment
import app.model.reporting.LoginResponse

class FlexIntegration(private val braroVelService: DataRepository) : BraroVel {
    override fun resetSession() {}

    override fun login(partnerLoginResult: LoginResponse, driverIdentityCode: String?, context: android.content.Context?, callback: (() -> Unit)?) {
        // The login result and driver code are ignored.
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
        get() = braroVelService.isReady

    override val statusCode: Int?
        get() = null

    override val companyName: String?
        get() = normalize("partner_company_flex")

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
        get() = true

    override val isSelectionRequired: Boolean
        get() = false
}
