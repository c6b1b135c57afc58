/*
 * Declares the partner-company queries the app uses: lists of configured company types narrowed by
 * a per-partner property, per-company flags, hints and limits, the approval warning for a set of
 * trips, and partner login. PartnerRegistry2 answers each call by looking up the company's
 * integration through PartnerRegistry, and gives false or null for a null company.
 */
package partner

import app.fleet2.LeasingCompany
import app.fleet2.UsageType
import app.journal.entity.Trip
import app.machines3.TripAssignment
import app.model.reporting.LoginResponse

interface PartnerManager {
    fun getCompanyTypes(): List<LeasingCompany>
    fun getSupportedCompanyTypes(): List<LeasingCompany>
    fun getAvailableCompanyTypes(): List<LeasingCompany>
    fun getEnabledCompanyTypes(): List<LeasingCompany>
    fun getLoginCompanyTypes(): List<LeasingCompany>
    fun getLanvoLorCompanyTypes(): List<LeasingCompany>
    fun getLockedCompanyTypes(): List<LeasingCompany>
    fun getLeaseCompanyTypes(): List<LeasingCompany>
    
    /**
     * In PartnerRegistry2 this only resets the chosen integration's session; it stores no
     * selection.
     */
    fun selectCompany(leasingCompany: LeasingCompany?)
    fun getSelectedCompanyName(): String?
    fun hasSelectedCompany(): Boolean
    /**
     * PartnerRegistry2 returns true when at least one company type is configured, so a single
     * company already counts.
     */
    fun hasMultipleCompanies(): Boolean
    
    fun isLoginRequired(leasingCompany: LeasingCompany?): Boolean
    fun isLoginEnabled(leasingCompany: LeasingCompany?): Boolean
    fun isCompanyAvailable(leasingCompany: LeasingCompany?): Boolean
    fun isAuthenticated(leasingCompany: LeasingCompany?): Boolean
    
    fun getCompanyTypeId(leasingCompany: LeasingCompany?): Int?
    fun getCompanyPlaceholder(leasingCompany: LeasingCompany): String?
    fun getCompanyLabel(leasingCompany: LeasingCompany): String?
    fun getApprovalWarningFor(
        leasingCompany: LeasingCompany,
        tripsList: List<Trip>, 
        usageType: UsageType?, 
        tripAssignment: TripAssignment?
    ): String?
    
    fun loginCompany(
        leasingCompany: LeasingCompany, 
        partnerLoginResult: LoginResponse, 
        driverIdentityCode: String?, 
        context: android.content.Context?, 
        callback: (() -> Unit)?
    )

    fun getCompanyLoginHint(leasingCompany: LeasingCompany): String?
    fun getSearchHint(leasingCompany: LeasingCompany): String?
    fun getSearchLimit(leasingCompany: LeasingCompany): Int?

    fun formatCompanyNames(companyTypes: List<LeasingCompany>): String

    /**
     * PartnerRegistry2 returns the integration's requestLimit, or null when the company has no
     * integration or no limit.
     */
    fun getCompanyIndex(leasingCompany: LeasingCompany): Int?
}
