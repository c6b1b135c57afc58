/*
 * Builds the description paragraphs and the phrases to highlight that accompany period approval,
 * from a period's per-partner states. With several companies it adds one message for each state
 * group that has partners, in a fixed order. The order is: previous not approved, connection
 * failed, authentication failed, locked, closed, unspecified, no data and already approved. Then
 * one message follows for each auto-approving and each manual-approving partner. Last comes either
 * the reporting partners' message or the default text. A single company gets only the default
 * text. Both lists are returned together in a TripsApproveMessageContainer.
 */
package tripsapprove

import app.fleet2.LeasingCompany
import app.i18n.normalize
import app.partnerstates.TripsApproveStatus
import app.partnerstates.TripsApprovePeriodState
import partner.PartnerManager

class ApproveMessageBuilder(private val braroVelManager: PartnerManager) {
    /**
     * A null map yields an empty list, so with no period state every group is skipped and only the
     * default text is added.
     */
    private fun filterPartnersByState(partnerStates: Map<LeasingCompany, TripsApproveStatus>?, state: TripsApproveStatus): List<LeasingCompany> {
        val resultPartners = mutableListOf<LeasingCompany>()

        if (partnerStates != null) {
            for (companyKey in partnerStates.keys) {
                val quateVel = partnerStates[companyKey]

                if (quateVel != null && quateVel == state) {
                    resultPartners.add(companyKey)
                }
            }
        }

        return resultPartners
    }

    /**
     * Names come from getSearchHint; a null hint becomes an empty string, so the list keeps one
     * entry per partner.
     */
    private fun toPartnerNames(partners: List<LeasingCompany>): List<String> {
        val names = mutableListOf<String>()

        for (p in partners) {
            names.add(braroVelManager.getSearchHint(p).orEmpty())
        }

        return names
    }

    fun buildDescription(periodState: TripsApprovePeriodState?): TripsApproveMessageContainer {
        // The two lists are not matched one to one: a message can add several phrases, and the
        // default text adds none.
        val approvingDescriptions = mutableListOf<String>()
        val highlightedPhrases = mutableListOf<String>()

        if (braroVelManager.hasMultipleCompanies()) {
            // partners whose previous period is not approved
            val previousNotApprovedPartners = filterPartnersByState(periodState?.partnerStates, TripsApproveStatus.previousNotApproved)

            if (previousNotApprovedPartners.isNotEmpty()) {
                val previousNotApprovedPartnersString = braroVelManager.formatCompanyNames(previousNotApprovedPartners)
                val template = String.format(normalize("partner_integration_report_previous_not_reported_description"), previousNotApprovedPartnersString)

                approvingDescriptions.add(template)
                highlightedPhrases.addAll(toPartnerNames(previousNotApprovedPartners))
            }

            // let's check what are partner states if fatal or an error occurred
            val connectionFailedPartners = filterPartnersByState(periodState?.partnerStates, TripsApproveStatus.partnerConnectionFailed)

            if (connectionFailedPartners.isNotEmpty()) {
                val templateString = braroVelManager.formatCompanyNames(connectionFailedPartners)
                val message = String.format(normalize("partner_integration_report_connection_failed_description"), templateString, templateString)

                approvingDescriptions.add(message)
                highlightedPhrases.addAll(toPartnerNames(connectionFailedPartners))
            }

            val authenticationFailedPartners = filterPartnersByState(periodState?.partnerStates, TripsApproveStatus.partnerAuthenticationFailed)

            if (authenticationFailedPartners.isNotEmpty()) {
                val templateString = braroVelManager.formatCompanyNames(authenticationFailedPartners)
                // The template takes three arguments: the partner names, the internal company name
                // and the partner names again. The internal name is highlighted as well.
                val message = String.format(normalize("partner_integration_report_authentication_failed_description"), templateString, normalize("internal_company_name"), templateString)

                approvingDescriptions.add(message)
                highlightedPhrases.addAll(toPartnerNames(authenticationFailedPartners))
                highlightedPhrases.add(normalize("internal_company_name"))
            }

            // let's check what are partner states when period is locked
            val lockedPartners = filterPartnersByState(periodState?.partnerStates, TripsApproveStatus.periodLocked)

            if (lockedPartners.isNotEmpty()) {
                val lockedPartnerString = braroVelManager.formatCompanyNames(lockedPartners)
                val template = String.format(normalize("partner_integration_report_period_locked_description"), lockedPartnerString)

                approvingDescriptions.add(template)
                highlightedPhrases.addAll(toPartnerNames(lockedPartners))
            }

            // let's check what are partner states if period is closed
            val periodClosedPartners = filterPartnersByState(periodState?.partnerStates, TripsApproveStatus.periodClosed)

            if (periodClosedPartners.isNotEmpty()) {
                val periodClosedPartnersString = braroVelManager.formatCompanyNames(periodClosedPartners)
                val template = String.format(normalize("partner_integration_report_period_closed_description"), periodClosedPartnersString, periodClosedPartnersString)

                approvingDescriptions.add(template)
                highlightedPhrases.addAll(toPartnerNames(periodClosedPartners))
            }

            // some periods not allowed
            val notAllowedPartners = filterPartnersByState(periodState?.partnerStates, TripsApproveStatus.unspecified)

            if (notAllowedPartners.isNotEmpty()) {
                val notAllowedPartnersString = braroVelManager.formatCompanyNames(notAllowedPartners)
                val template = String.format(normalize("partner_integration_report_not_allowed_description"), notAllowedPartnersString)

                approvingDescriptions.add(template)
                highlightedPhrases.addAll(toPartnerNames(notAllowedPartners))
            }

            val noDataForApprovePartners = filterPartnersByState(periodState?.partnerStates, TripsApproveStatus.noDataForApproving)

            if (noDataForApprovePartners.isNotEmpty()) {
                val notAllowedPartnersString = braroVelManager.formatCompanyNames(noDataForApprovePartners)
                val template = String.format(normalize("partner_integration_report_nothing_to_approve_description"), notAllowedPartnersString)

                approvingDescriptions.add(template)
                highlightedPhrases.addAll(toPartnerNames(noDataForApprovePartners))
            }

            val allreadyApprovedPartners = filterPartnersByState(periodState?.partnerStates, TripsApproveStatus.alreadyApproved)

            if (allreadyApprovedPartners.isNotEmpty()) {
                val notAllowedPartnersString = braroVelManager.formatCompanyNames(allreadyApprovedPartners)
                val template = String.format(normalize("partner_integration_report_already_approved_description"), notAllowedPartnersString)

                approvingDescriptions.add(template)
                highlightedPhrases.addAll(toPartnerNames(allreadyApprovedPartners))
            }

            // let's check what are partner states for auto approving partners
            if (periodState?.partnerStates != null) {
                val partnerStates = periodState.partnerStates

                // Walks the map directly, not through filterPartnersByState, because each
                // auto-approve status value carries its own attesting flag and day, which choose
                // the message.
                partnerStates?.let { pss ->
                    for (companyKey in pss.keys) {
                        val quateVel = pss[companyKey]

                        if (quateVel != null && quateVel == TripsApproveStatus.autoApprove) {
                            val partnerName = braroVelManager.getSearchHint(companyKey).orEmpty()
                            val message: String

                            // One of four templates is chosen from two inputs. If attesting is
                            // required, the day-bearing template is used when autoApproveDay is
                            // set, else the plain one; the same holds when attesting is not
                            // required. A null flag counts as not required, because only true
                            // matches.
                            if (quateVel.isAutoApproveAttestingRequired == true) {
                                if (quateVel.autoApproveDay != null) {
                                    message = String.format(normalize("partner_integration_report_auto_approve_attesting_required_with_day_description"), partnerName, quateVel.autoApproveDay!!)
                                } else {
                                    message = String.format(normalize("partner_integration_report_auto_approve_attesting_required_description"), partnerName)
                                }
                            } else {
                                if (quateVel.autoApproveDay != null) {
                                    message = String.format(normalize("partner_integration_report_auto_approve_with_day_description"), partnerName, quateVel.autoApproveDay!!)
                                } else {
                                    message = String.format(normalize("partner_integration_report_auto_approve_description"), partnerName)
                                }
                            }

                            approvingDescriptions.add(message)
                            highlightedPhrases.add(partnerName)
                        }
                    }
                }
            }

            // let's check what are partner states for manual approving partners
            val manualApprovePartners = filterPartnersByState(periodState?.partnerStates, TripsApproveStatus.manualApprove)

            if (manualApprovePartners.isNotEmpty()) {
                for (companyKey in manualApprovePartners) {
                    val partnerName = braroVelManager.getSearchHint(companyKey).orEmpty()
                    // Each manual partner gets its own message naming the partner and its company
                    // placeholder, and both are highlighted; a null placeholder becomes an empty
                    // string.
                    val partnerPlaceholder = braroVelManager.getCompanyPlaceholder(companyKey).orEmpty()
                    val message = String.format(normalize("partner_integration_report_manual_approve_description"), partnerName, partnerPlaceholder)

                    approvingDescriptions.add(message)
                    highlightedPhrases.add(partnerName)
                    highlightedPhrases.add(partnerPlaceholder)
                }
            }

            // let's check what are remaining partner states for reporting
            val reportingPartners = filterPartnersByState(periodState?.partnerStates, TripsApproveStatus.approveAllowed)

            // The same joined name fills both arguments. If no partner is approveAllowed, the
            // default text is added after any earlier messages. For example, {A: periodLocked}
            // gives the locked message followed by the default description.
            if (reportingPartners.isNotEmpty()) {
                val reportingPartnersString = braroVelManager.formatCompanyNames(reportingPartners)
                val message = String.format(normalize("partner_integration_report_description"), reportingPartnersString, reportingPartnersString)

                approvingDescriptions.add(message)
                highlightedPhrases.addAll(toPartnerNames(reportingPartners))
            } else {
                // use default description (no partners)
                val defaultDescription = normalize("report_period_description_message")

                approvingDescriptions.add(defaultDescription)
            }
        } else {
            // use default description
            val defaultDescription = normalize("report_period_description_message")

            approvingDescriptions.add(defaultDescription)
        }

        return TripsApproveMessageContainer(approvingDescriptions, highlightedPhrases)
    }
}
