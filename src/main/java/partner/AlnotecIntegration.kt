/*
 * A partner integration whose login turns each failed partner login result into an error dialog,
 * while its other settings are mostly fixed values. login picks the dialog from the result and
 * from the texts the LoginResponse carries, and hands the callback to that dialog. On success, or
 * when there is no context, login runs the callback itself. Session reset starts the repository,
 * and the integration counts as enabled while the repository reports syncing.
 */
package partner

import app.data.DataRepository
import app.fleet2.UsageType
import app.fleet2.UserRequestResult
import app.i18n.normalize
import app.journal.entity.Trip
import app.machines3.TripAssignment
import app.model.reporting.LoginResponse
import dialogs2.PartnerAuthDialogs

class AlnotecIntegration(private val braroVelService: DataRepository, private val braroVelAuthenticationMessageManager: PartnerAuthDialogs) : BraroVel {
    override fun resetSession() {
        braroVelService.start()
    }

    override fun login(partnerLoginResult: LoginResponse, driverIdentityCode: String?, context: android.content.Context?, callback: (() -> Unit)?) {
        // With no context no dialog can be shown, so the callback runs at once and login returns.
        val ctx = context ?: run { callback?.invoke(); return }
        when (partnerLoginResult.loginResult) {
            // A null result is treated like these failures.
            null, UserRequestResult.unspecified, UserRequestResult.fail, UserRequestResult.braroVelDisabled, 
            UserRequestResult.invalidAuthToken, UserRequestResult.userNotActive, UserRequestResult.userNotRegistered, 
            UserRequestResult.userNotAccepted -> {
                val loginFailInfo = partnerLoginResult.loginFailInfo
                // The server's own failure text comes first. Without it, a generic
                // wrong-credentials dialog names the company, with empty text when companyName is
                // null.
                if (!loginFailInfo.isNullOrEmpty()) {
                    braroVelAuthenticationMessageManager.showLoginFailedError(ctx, loginFailInfo) { callback?.invoke() }
                } else {
                    braroVelAuthenticationMessageManager.showLoginCredentialsIncorrectError(ctx, companyName.orEmpty(), null) { callback?.invoke() }
                }
            }
            UserRequestResult.invalidRegistrationNumber -> {
                val partnerRegistrationNumber = partnerLoginResult.partnerRegistrationNumber
                // When the reply holds a partner registration number, the dialog shows it;
                // otherwise the not-a-partner-driver dialog is used. A null driver code is shown
                // as empty text.
                if (!partnerRegistrationNumber.isNullOrEmpty()) {
                    braroVelAuthenticationMessageManager.showDriverOfAnotherMachineError(ctx, companyName.orEmpty(), driverIdentityCode.orEmpty(), partnerRegistrationNumber) { callback?.invoke() }
                } else {
                    braroVelAuthenticationMessageManager.showNotDriverOfPartnerError(ctx, companyName.orEmpty(), driverIdentityCode.orEmpty()) { callback?.invoke() }
                }
            }
            // Any other result falls into the empty else branch, so for those results the callback
            // is never run.
            UserRequestResult.success -> callback?.invoke()
            else -> {}
        }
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
        get() = braroVelService.isSyncing

    override val statusCode: Int?
        get() = 4

    /**
     * The name is looked up by key through normalize and is shown in the login dialogs above.
     */
    override val companyName: String?
        get() = normalize("partner_company_alnotec")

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

    override val isAutoApproveEnabled: Boolean
        get() = true

    override val isTripLockingEnabled: Boolean
        get() = false

    override val isSelectionRequired: Boolean
        get() = false
}
