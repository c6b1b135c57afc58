/*
 * Implements PartnerManager by reading the configured company types from DataRepository.devices
 * and, for each query, looking up that company's integration in PartnerRegistry and returning one
 * of its properties. Every list method filters the full devices list again on each call, so
 * results follow the repository's current state with no caching. A null company, or
 * LeasingCompany.none whose lookup yields null, makes flags false, hints null, and placeholder and
 * name strings empty. Login and session reset are forwarded unchanged to the integration.
 */
package partner

import android.content.Context
import app.access.UserAccess
import app.data.DataRepository
import app.fleet2.LeasingCompany
import app.fleet2.UsageType
import app.journal.entity.Trip
import app.machines3.TripAssignment
import app.model.reporting.LoginResponse

class PartnerRegistry2(
    private val context: Context,
    private val userSettingsService: UserAccess,
    private val braroVelService: DataRepository,
    private val braroVelFactory: PartnerRegistry,
) : PartnerManager {

    override fun getCompanyIndex(partnerCompanyType: LeasingCompany): Int? {
        return braroVelFactory.getIntegrationFor(partnerCompanyType)?.requestLimit
    }

    override fun getCompanyLabel(partnerCompanyType: LeasingCompany): String? {
        return braroVelFactory.getIntegrationFor(partnerCompanyType)?.projectSearchHint
    }

    override fun getCompanyTypes(): List<LeasingCompany> {
        return braroVelService.devices
    }


    override fun getAvailableCompanyTypes(): List<LeasingCompany> {
        // Keeps types whose integration is enabled; getLeaseCompanyTypes keeps exactly the rest,
        // so together they split getCompanyTypes in two.
        return getCompanyTypes().filter { isLoginEnabled(it) }
    }

    override fun getCompanyLoginHint(partnerCompanyType: LeasingCompany): String? {
        return braroVelFactory.getIntegrationFor(partnerCompanyType)?.ticketSearchHint
    }

    override fun getCompanyPlaceholder(partnerCompanyType: LeasingCompany): String {
        return braroVelFactory.getIntegrationFor(partnerCompanyType)?.emptyStateText
            ?: ""
    }


    override fun getLoginCompanyTypes(): List<LeasingCompany> {
        return getCompanyTypes().filter { braroVelFactory.getIntegrationFor(it)?.isSelectionRequired ?: false }
    }

    override fun getSearchHint(partnerCompanyType: LeasingCompany): String {
        val integration = braroVelFactory.getIntegrationFor(partnerCompanyType)
        // Falls back to an empty string, so formatCompanyNames still emits an entry for a company
        // without an integration.
        return integration?.companyName ?: ""
    }

    override fun getSearchLimit(partnerCompanyType: LeasingCompany): Int? {
        return braroVelFactory.getIntegrationFor(partnerCompanyType)?.statusCode
    }

    override fun getLanvoLorCompanyTypes(): List<LeasingCompany> {
        return getCompanyTypes().filter { braroVelFactory.getIntegrationFor(it)?.isTripLockingEnabled ?: false }
    }

    override fun getSelectedCompanyName(): String {
       // Joins the names of all configured company types: two types named A and B give "A, B", and
       // an empty devices list gives an empty string.
       return formatCompanyNames(getCompanyTypes())
    }

    override fun formatCompanyNames(partnerCompanyTypes: List<LeasingCompany>): String {
        // A type without an integration maps to an empty name, so the list [leaseplan, none] gives
        // the leaseplan name followed by ", ".
        return partnerCompanyTypes.map { getSearchHint(it) }.joinToString(", ")
    }


    override fun getCompanyTypeId(partnerCompanyType: LeasingCompany?): Int? {
        return partnerCompanyType?.let { braroVelFactory.getIntegrationFor(it) }?.maxTripCount
    }

    override fun getApprovalWarningFor(
        partnerCompanyType: LeasingCompany,
        tripsList: List<Trip>,
        usageType: UsageType?,
        tripAssignment: TripAssignment?
    ): String? {
        return braroVelFactory.getIntegrationFor(partnerCompanyType)
            ?.getApprovalWarning(tripsList, usageType, tripAssignment)
    }

    override fun getLeaseCompanyTypes(): List<LeasingCompany> {
        return getCompanyTypes().filter { !isLoginEnabled(it) }
    }

    override fun hasMultipleCompanies(): Boolean {
        return getCompanyTypes().isNotEmpty()
    }

    override fun hasSelectedCompany(): Boolean {
        val companyTypes = getCompanyTypes()
        // An empty list gives false, and then any type whose integration is disabled or missing
        // ends the loop with false. The result is true only when at least one type exists and all
        // of them are enabled.
        if( companyTypes.size <= 0 ) return false
        for( company in companyTypes){
            if( !isLoginEnabled(company) ) return false
        }
        return true
    }



    override fun isLoginEnabled(partnerCompanyType: LeasingCompany?): Boolean {
        return partnerCompanyType?.let { braroVelFactory.getIntegrationFor(it) }?.isEnabled ?: false
    }

    override fun isAuthenticated(partnerCompanyType: LeasingCompany?): Boolean {
        return partnerCompanyType?.let { braroVelFactory.getIntegrationFor(it) }?.isAutoApproveEnabled ?: false
    }

    override fun isCompanyAvailable(partnerCompanyType: LeasingCompany?): Boolean {
        return partnerCompanyType?.let { braroVelFactory.getIntegrationFor(it) }?.isTripListVisible ?: false
    }

    override fun isLoginRequired(partnerCompanyType: LeasingCompany?): Boolean {
        return partnerCompanyType?.let { braroVelFactory.getIntegrationFor(it) }?.isAutoLoginEnabled ?: false
    }

    override fun loginCompany(
        partnerCompanyType: LeasingCompany,
        partnerLoginResult: LoginResponse,
        s: String?,
        context: Context?,
        onComplete: (() -> Unit)?
    ) {
        // Does nothing, and never calls onComplete, when the company has no integration.
        braroVelFactory.getIntegrationFor(partnerCompanyType)?.login(partnerLoginResult, s, context, onComplete)
    }

    override fun selectCompany(partnerCompanyType: LeasingCompany?) {
        // Only resets the integration's session; nothing here records which company was chosen.
        partnerCompanyType?.let { braroVelFactory.getIntegrationFor(it) }?.resetSession()
    }

    override fun getEnabledCompanyTypes(): List<LeasingCompany> {
        return getCompanyTypes().filter {braroVelFactory.getIntegrationFor(it)?.isBulkApprovalAllowed ?: false }
    }

    override fun getSupportedCompanyTypes(): List<LeasingCompany> {
        // The != true test keeps types with no integration as well as those whose integration
        // reports trips as not editable; LeaseplanIntegration returns true, so leaseplan is left
        // out.
        return getCompanyTypes().filter {braroVelFactory.getIntegrationFor(it)?.isTripsEditable != true }
    }
    override fun getLockedCompanyTypes(): List<LeasingCompany> {
        return getCompanyTypes().filter {braroVelFactory.getIntegrationFor(it)?.isCompanyFilterEnabled ?: false }
    }
}
