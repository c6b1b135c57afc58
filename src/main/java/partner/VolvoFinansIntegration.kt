/*
 * Supplies the BraroVel settings for the Volvo Finans partner and turns a partner login response
 * into the matching error dialog. Whether it is enabled tracks the repository's isLoggedIn, and
 * resetSession stops the repository. login chooses a PartnerAuthDialogs dialog from the result
 * code and from whether fail info or a partner registration number is present, then passes
 * onComplete on as that dialog's callback. A success or a missing context skips the dialogs and
 * calls onComplete directly.
 */
package partner

import android.content.Context
import app.data.DataRepository
import app.fleet2.UserRequestResult as LoginServiceResult
import app.fleet2.UsageType
import app.i18n.normalize
import app.journal.entity.Trip
import app.machines3.TripAssignment
import dialogs2.PartnerAuthDialogs

class VolvoFinansIntegration(
    private val braroVelService: DataRepository,
    private val partnerAuthMessageManager: PartnerAuthDialogs
) : BraroVel {

    override val isEnabled: Boolean get() =
        braroVelService.isLoggedIn

    override val companyName: String get() =
        normalize("partner_company_volvofinans")

    override val emptyStateText: String get() =
        "00-000 00 00"

    override val isAutoLoginEnabled: Boolean get() =
        true

    /**
     * This delegates to the repository's stop, since the two constructor dependencies are the only
     * state this class holds.
     */
    override fun resetSession() {
        braroVelService.stop()

    }

    override val requestLimit: Int? get() =
        null

    override val statusCode: Int? get() =
        3

    override fun login(
        partnerLoginResult: app.model.reporting.LoginResponse,
        s: String?,
        context: Context?,
        onComplete: (() -> Unit)?
    ) {
        // Without a context no dialog can be shown, so the callback runs at once and the result is
        // not inspected, even when it is a failure.
        context ?: run {
            onComplete?.invoke()
            return
        }
        when (partnerLoginResult.loginResult) {
            LoginServiceResult.success -> {
                onComplete?.invoke()
            }

            // A null loginResult is grouped with the explicit failure codes, so a response that
            // carries no result still produces an error dialog.
            LoginServiceResult.unspecified,
            LoginServiceResult.fail,
            LoginServiceResult.braroVelDisabled,
            LoginServiceResult.invalidAuthToken,
            LoginServiceResult.userNotActive,
            LoginServiceResult.userNotRegistered,
            LoginServiceResult.userNotAccepted,
            null -> {
                val failTitle = partnerLoginResult.loginFailInfo
                // The response's own fail info takes priority when it is non-empty. For example, a
                // null or empty loginFailInfo falls through to the generic incorrect-credentials
                // dialog with the Volvo Finans addition text.
                if (!failTitle.isNullOrEmpty()) {
                    partnerAuthMessageManager.showLoginFailedError(context, failTitle) {
                        onComplete?.invoke()
                    }
                } else {
                    partnerAuthMessageManager.showLoginCredentialsIncorrectError(
                        context,
                        companyName,
                        normalize("partner_integration_login_credentials_incorrect_volvo_finans_addition")
                    ) {
                        onComplete?.invoke()
                    }
                }
            }

            LoginServiceResult.invalidRegistrationNumber -> {
                val registrationNumber = partnerLoginResult.partnerRegistrationNumber
                // With a known partner registration number, the user is told they drive another
                // machine; otherwise they are told they are not a driver for this partner. A null
                // s is passed as an empty string to both dialogs.
                if (!registrationNumber.isNullOrEmpty()) {
                    partnerAuthMessageManager.showDriverOfAnotherMachineError(
                        context,
                        companyName,
                        s ?: "",
                        registrationNumber
                    ) {
                        onComplete?.invoke()
                    }
                } else {
                    partnerAuthMessageManager.showNotDriverOfPartnerError(
                        context,
                        companyName,
                        s ?: ""
                    ) {
                        onComplete?.invoke()
                    }
                }
            }

            else -> {
                // Do nothing
            }
        }
    }

    override val isTripListVisible: Boolean get() =
        true

    override val isTripLockingEnabled: Boolean get() =
        false

    override val isCompanyFilterEnabled: Boolean get() =
        false

    override val isSelectionRequired: Boolean get() =
        true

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

    override fun getApprovalWarning(
        tripsList: List<Trip>,
        usageType: UsageType?,
        tripAssignment: TripAssignment?
    ): String? = null
}
