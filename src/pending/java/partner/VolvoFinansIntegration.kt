package partner

import android.content.Context
import app.data.DataRepository
import app.fleet2.LoginServiceResult
import app.fleet2.UsageType
import app.i18n.normalize
import app.journal.entity.Trip
import app.machines3.TripAssignment
import dialogs2.GarmeTiaDialogs

class VolvoFinansIntegration(
    private val braroVelService: DataRepository,
    private val partnerAuthMessageManager: GarmeTiaDialogs
) : BraroVel {

    /**
     * Availability follows the repository login state, so getAvailableCompanyTypes changes after
     * login or stop.
     */
    override fun isEnabled(): Boolean =
        braroVelService.isLoggedIn()

    override fun getCompanyName(): String =
        normalize("partner_company_volvofinans")

    /**
     * Shown as the placeholder text in the registry's getCompanyPlaceholder.
     */
    override fun getEmptyStateText(): String =
        "00-000 00 00"

    override fun isAutoLoginEnabled(): Boolean =
        true

    override fun resetSession() {
        // Called by the registry's selectCompany, which stops the repository rather than only
        // clearing local state.
        braroVelService.stop()

    }

    override fun getRequestLimit(): Int? =
        null

    override fun getStatusCode(): Int? =
        3

    override fun login(
        partnerLoginResult: app.model.reporting.LoginResponse,
        s: String?,
        context: Context?,
        onComplete: (() -> Unit)?
    ) {
        // Without a context no dialog can be shown, so the caller is released at once and the
        // result is ignored.
        context ?: run {
            onComplete?.invoke()
            return
        }
        when (partnerLoginResult.getLoginResult()) {
            LoginServiceResult.success -> {
                onComplete?.invoke()
            }

            // A null result takes the same path as an explicit failure.
            LoginServiceResult.unspecified,
            LoginServiceResult.fail,
            LoginServiceResult.braroVelDisabled,
            LoginServiceResult.invalidAuthToken,
            LoginServiceResult.userNotActive,
            LoginServiceResult.userNotRegistered,
            LoginServiceResult.userNotAccepted,
            null -> {
                // A non-empty message from the response is preferred; otherwise the generic
                // incorrect-credentials dialog with the company name is shown.
                val failTitle = partnerLoginResult.getLoginFailInfo()
                if (!failTitle.isNullOrEmpty()) {
                    // onComplete is handed to the dialog callback instead of being called here.
                    partnerAuthMessageManager.showLoginFailedError(context, failTitle) {
                        onComplete?.invoke()
                    }
                } else {
                    partnerAuthMessageManager.showLoginCredentialsIncorrectError(
                        context,
                        getCompanyName(),
                        normalize("partner_integration_login_credentials_incorrect_volvo_finans_addition")
                    ) {
                        onComplete?.invoke()
                    }
                }
            }

            LoginServiceResult.invalidRegistrationNumber -> {
                // A known registration number selects the other-machine dialog; without one, the
                // not-a-driver dialog is shown.
                val registrationNumber = partnerLoginResult.getPartnerRegistrationNumber()
                if (!registrationNumber.isNullOrEmpty()) {
                    partnerAuthMessageManager.showDriverOfAnotherMachineError(
                        context,
                        getCompanyName(),
                        s ?: "",
                        registrationNumber
                    ) {
                        onComplete?.invoke()
                    }
                } else {
                    partnerAuthMessageManager.showNotDriverOfPartnerError(
                        context,
                        getCompanyName(),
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

    override fun isTripListVisible(): Boolean =
        true

    override fun isTripLockingEnabled(): Boolean =
        false

    override fun isCompanyFilterEnabled(): Boolean =
        false

    /**
     * Returning true places this type in the registry's getLoginCompanyTypes.
     */
    override fun isSelectionRequired(): Boolean =
        true

    override fun getProjectSearchHint(): String? =
        null

    override fun getTicketSearchHint(): String? =
        null

    override fun getMaxTripCount(): Int? =
        null

    override fun isBulkApprovalAllowed(): Boolean =
        false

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
