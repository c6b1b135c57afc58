package partnerlogin

import app.fleet2.LeasingCompany
import app.model.reporting.LoginResponse

/**
 * A partner login that did not succeed, handed from the partner login view models to their screens:
 * the partner, its login reply and the registration number of the user's own vehicle (null when the
 * session has no profile or vehicle).
 */
data class PartnerFailMessage(
    val partnerCompanyType: LeasingCompany,
    val partnerLoginResult: LoginResponse,
    val internalRegistrationNumber: String?,
)
