/*
 * Turns a period's approval status and a map of per-partner TripsApproveStatus values into a
 * styled, titled approve button and a PeriodAction for the caller to act on. updateForState is the
 * entry point: it may stop early for partners needing login, then branches on the period state.
 * For approve-allowed or forced cases it delegates to resolveApproveState, which walks the partner
 * states in a fixed priority. Each show helper builds a localized title with normalize and goes
 * through one of the three apply helpers, which style the button and then notify the listener.
 * approveButton is lateinit and must be assigned before any update, or the first access throws.
 */
package tripsapprove

import android.content.Context
import android.widget.Button
import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import app.fleet2.LeasingCompany
import app.i18n.formatDate
import app.i18n.normalize
import app.partnerstates.TripsApproveStatus
import app.partnerstates.PeriodAction
import app.partnerstates.PeriodApprovalStatus
import app.text.TextUtils
import partner.PartnerManager
import java.util.Date

class ApproveButtonPresenter(private val context: Context, private val braroVelManager: PartnerManager) {

    /**
     * Must be set before updateForState is called; every apply helper writes to it.
     */
    lateinit var approveButton: Button

    /**
     * Optional; while null, button updates and the unspecified state go unreported.
     */
    var listener: ApproveButtonListener? = null

    //
    // private methods
    //

    private fun applyDisabledButton(title: String) {
        // Only the disabled style marks the button as inactive: isEnabled stays true, so taps
        // still reach it.
        ActionButtonStyler.styleButtonType(context, approveButton, ActionButtonType.disabled)

        approveButton.text = title
        approveButton.isEnabled = true
        approveButton.alpha = 1.0f

        notifyButtonUpdated()
    }

    private fun applyNormalButton(title: String) {
        ActionButtonStyler.styleButtonType(context, approveButton, ActionButtonType.normal)

        approveButton.text = title

        approveButton.isEnabled = true
        approveButton.alpha = 1.0f

        notifyButtonUpdated()
    }

    private fun applyPositiveButton(title: String) {
        ActionButtonStyler.styleButtonType(context, approveButton, ActionButtonType.positive)

        approveButton.text = title

        approveButton.isEnabled = true
        // The positive style is drawn at 0.75 alpha, while the normal and disabled styles use full
        // opacity.
        approveButton.alpha = 0.75f

        notifyButtonUpdated()
    }

    private fun notifyButtonUpdated() {
        if (listener != null) {
            listener?.onButtonUpdated(this)
        }
    }

    private fun notifyUnspecifiedState() {
        if (listener != null) {
            listener?.onUnspecifiedState(this)
        }
    }

    /**
     * Returns the keys whose value equals state, in the map's key order. For example, {A:
     * loginRequired, B: approveAllowed} filtered by loginRequired gives [A]. An empty map gives an
     * empty list.
     */
    private fun filterPartnersByState(state: TripsApproveStatus, partnerStates: Map<LeasingCompany, TripsApproveStatus>): List<LeasingCompany> {
        val resultPartners = mutableListOf<LeasingCompany>()

        for (companyKey in partnerStates.keys) {
            val quateVel = partnerStates[companyKey]
            if (quateVel != null && quateVel == state) {
                resultPartners.add(companyKey)
            }
        }

        return resultPartners
    }

    /**
     * Copies every key, whatever its state, into a list that resolveApproveState can filter.
     */
    private fun getPartnerKeys(partnerStates: Map<LeasingCompany, TripsApproveStatus>): List<LeasingCompany> {
        val resultPartners = mutableListOf<LeasingCompany>()

        for (companyKey in partnerStates.keys) {
            resultPartners.add(companyKey)
        }

        return resultPartners
    }

    //
    // UI
    //
    private fun showNeverCommunicated() {
        applyDisabledButton(normalize("approve_button_never_communicated"))
    }

    private fun showLoggedOut(affectedPartners: List<LeasingCompany>) {
        val affectedPartnersName = braroVelManager.formatCompanyNames(affectedPartners)

        val title = String.format(normalize("partner_integration_report_logged_out_button_title"), affectedPartnersName)

        applyNormalButton(title)
    }

    private fun showPartnersReport(reporting: List<LeasingCompany>) {
        val reportingName = braroVelManager.formatCompanyNames(reporting)

        val title = String.format(normalize("partner_integration_report_button_title"), reportingName)

        applyNormalButton(title)
    }

    private fun showAlreadyReportedPartners(alreadyReported: List<LeasingCompany>, nonReported: List<LeasingCompany>) {
        val alreadyReportedName = braroVelManager.formatCompanyNames(alreadyReported)
        val nonReportedName = braroVelManager.formatCompanyNames(nonReported)

        // If there are no non-reported partners, the internal company name fills the second format
        // argument so that it is never blank.
        val safetyGwt = if (nonReportedName.isEmpty()) normalize("internal_company_name") else nonReportedName

        val title = String.format(normalize("partner_integration_report_partner_already_reported_button_title"), alreadyReportedName, safetyGwt)

        applyNormalButton(title)
    }

    private fun showPeriodLockedPartners(periodLocked: List<LeasingCompany>) {
        val periodLockedName = braroVelManager.formatCompanyNames(periodLocked)

        // The same joined name fills both format arguments of the template.
        val title = String.format(normalize("partner_integration_report_period_locked_button_title"), periodLockedName, periodLockedName)

        applyDisabledButton(title)
    }

    private fun showPeriodClosedPartners(periodClosed: List<LeasingCompany>) {
        val periodClosedName = braroVelManager.formatCompanyNames(periodClosed)

        val title = String.format(normalize("partner_integration_report_period_closed_button_title"), periodClosedName)

        applyDisabledButton(title)
    }

    private fun showConnectionFailed(failedPartners: List<LeasingCompany>) {
        val failedPartnersName = braroVelManager.formatCompanyNames(failedPartners)

        val title = String.format(normalize("partner_integration_report_partner_connection_failed_button_title"), failedPartnersName, failedPartnersName)

        applyDisabledButton(title)
    }

    private fun showAuthenticationFailed(failedPartners: List<LeasingCompany>) {
        val failedPartnersName = braroVelManager.formatCompanyNames(failedPartners)

        val title = String.format(normalize("partner_integration_report_partner_authentication_failed_button_title"), failedPartnersName, failedPartnersName)

        applyDisabledButton(title)
    }

    private fun showNotAllowedPartners(notAllowedPartners: List<LeasingCompany>) {
        val notAllowedPartnersName = braroVelManager.formatCompanyNames(notAllowedPartners)

        val title = String.format(normalize("partner_integration_report_not_allowed_button_title"), notAllowedPartnersName)

        applyDisabledButton(title)
    }

    // Fillup the button with a status message
    private fun showApprovePeriod() {
        applyNormalButton(normalize("approve_button_approve_period"))
    }

    private fun showPreviousPeriod(date: Date?) {
        if (date != null) {
            // Appends the period, formatted as full month name and four-digit year and
            // capitalized, on a new line in parentheses under the localized text.
            val title = normalize("approve_button_approve_previous_period") + "\n(" + TextUtils.capitalize(date.formatDate("MMMM yyyy")) + ")"

            applyNormalButton(title)
        } else {
            // Without a date, the same text is shown without the period and in disabled style.
            applyDisabledButton(normalize("approve_button_approve_previous_period"))
        }
    }

    private fun showPreviousPeriodReported(previousNotReported: List<LeasingCompany>) {
        val notReportedPartnersName = braroVelManager.formatCompanyNames(previousNotReported)

        val title = String.format(normalize("partner_integration_report_approve_previous_period_button_title"), notReportedPartnersName)

        applyDisabledButton(title)
    }

    private fun showCurrentMonthNotAllowed() {
        applyDisabledButton(normalize("approve_button_current_month_not_allowed"))
    }

    private fun showAlreadyApproved() {
        applyPositiveButton(normalize("approve_button_already_approved"))
    }

    private fun showNotAllowed() {
        applyDisabledButton(normalize("approve_button_approve_not_allowed"))
    }

    private fun showWaitingForData() {
        applyDisabledButton(normalize("approve_button_approve_not_allowed_waiting_for_data"))
    }

    /**
     * Only applies when the partner manager reports several companies; otherwise it always shows
     * the plain approve title. Checks run in this order, and the first group that is not empty
     * wins: login required, then the forced-report titles, then previous period not approved,
     * authentication failure, connection failure, locked, closed and unspecified, and finally the
     * approvable titles. A partner that matches a later state is therefore hidden by any earlier
     * one.
     */
    private fun resolveApproveState(partnerStates: Map<LeasingCompany, TripsApproveStatus>, forceReport: Boolean): PeriodAction {
        if (braroVelManager.hasMultipleCompanies()) {
            val autoApproveKeys = filterPartnersByState(TripsApproveStatus.autoApprove, partnerStates)
            val manualApproveKeys = filterPartnersByState(TripsApproveStatus.manualApprove, partnerStates)

            val loggedOutKeys = filterPartnersByState(TripsApproveStatus.loginRequired, partnerStates)
            if (loggedOutKeys.isNotEmpty()) {
                showLoggedOut(loggedOutKeys)

                return PeriodAction.partnerLogin
            } else {
                val reportingKeys = filterPartnersByState(TripsApproveStatus.approveAllowed, partnerStates)
                val alreadyReportedKeys = filterPartnersByState(TripsApproveStatus.alreadyApproved, partnerStates)
                // Every key except those already approved, auto-approving or manual-approving. For
                // example, {A: approveAllowed, B: alreadyApproved, C: autoApprove, D:
                // periodLocked} gives [A, D].
                val notReportedKeys = getPartnerKeys(partnerStates)
                    .filter { !alreadyReportedKeys.contains(it) && !autoApproveKeys.contains(it) && !manualApproveKeys.contains(it) }

                // A forced report skips every error and lock check and only chooses a title; the
                // action is always forcedApprovePeriod.
                if (forceReport) {
                    if (alreadyReportedKeys.isNotEmpty()) {
                        showAlreadyReportedPartners(alreadyReportedKeys, notReportedKeys)
                    } else if (notReportedKeys.isEmpty()) {
                        showApprovePeriod()
                    } else {
                        showPartnersReport(notReportedKeys)
                    }

                    return PeriodAction.forcedApprovePeriod
                } else {
                    val previousNotReportedKeys = filterPartnersByState(TripsApproveStatus.previousNotApproved, partnerStates)
                    if (previousNotReportedKeys.isNotEmpty()) {
                        showPreviousPeriodReported(previousNotReportedKeys)

                        return PeriodAction.noActionWithInfo
                    } else {
                        val authenticationErrorKeys = filterPartnersByState(TripsApproveStatus.partnerAuthenticationFailed, partnerStates)

                        if (authenticationErrorKeys.isNotEmpty()) {
                            showAuthenticationFailed(authenticationErrorKeys)

                            return PeriodAction.noActionWithInfo
                        } else {
                            val connectionErrorKeys = filterPartnersByState(TripsApproveStatus.partnerConnectionFailed, partnerStates)

                            if (connectionErrorKeys.isNotEmpty()) {
                                showConnectionFailed(connectionErrorKeys)

                                return PeriodAction.noActionWithInfo
                            } else {
                                val periodLockedKeys = filterPartnersByState(TripsApproveStatus.periodLocked, partnerStates)

                                if (periodLockedKeys.isNotEmpty()) {
                                    showPeriodLockedPartners(periodLockedKeys)

                                    return PeriodAction.noActionWithInfo
                                } else {
                                    val periodClosedKeys = filterPartnersByState(TripsApproveStatus.periodClosed, partnerStates)

                                    if (periodClosedKeys.isNotEmpty()) {
                                        showPeriodClosedPartners(periodClosedKeys)

                                        val partnerClosedAction = PeriodAction.partnerClosed

                                        // The closed partners are attached to the returned action
                                        // so the caller can see which companies closed the period.
                                        partnerClosedAction.partnerCompanyTypes = filterPartnersByState(TripsApproveStatus.periodClosed, partnerStates)

                                        return partnerClosedAction
                                    } else {
                                        val notAllowedPartners = filterPartnersByState(TripsApproveStatus.unspecified, partnerStates)

                                        if (notAllowedPartners.isNotEmpty()) {
                                            showNotAllowedPartners(notAllowedPartners)

                                            return PeriodAction.noActionWithInfo
                                        } else {
                                            if (alreadyReportedKeys.isNotEmpty()) {
                                                // This is the same set as reportingKeys; it names
                                                // the partners still open for reporting next to
                                                // those already reported.
                                                val approveAllowed = filterPartnersByState(TripsApproveStatus.approveAllowed, partnerStates)

                                                showAlreadyReportedPartners(alreadyReportedKeys, approveAllowed)

                                                return PeriodAction.approvePeriod
                                            } else if (reportingKeys.isNotEmpty()) {
                                                showPartnersReport(reportingKeys)

                                                return PeriodAction.approvePeriod
                                            } else {
                                                showApprovePeriod()

                                                return PeriodAction.approvePeriod
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // With a single company the partner map is ignored entirely.
            showApprovePeriod()

            return if (forceReport) return PeriodAction.forcedApprovePeriod else PeriodAction.approvePeriod
        }
    }

    //
    // public methods
    //

    fun updateForState(
        internalState: PeriodApprovalStatus,
        partnerStates: Map<LeasingCompany, TripsApproveStatus>,
        forceReport: Boolean,
        checkLogin: Boolean
    ): PeriodAction {
        // With checkLogin set, partners that require login take priority over every internal
        // state, but only when there are several companies.
        if (checkLogin) {
            if (braroVelManager.hasMultipleCompanies()) {
                val loggedOutKeys = filterPartnersByState(TripsApproveStatus.loginRequired, partnerStates)
                if (loggedOutKeys.isNotEmpty()) {
                    showLoggedOut(loggedOutKeys)

                    return PeriodAction.partnerLogin
                }
            }
        }

        when (internalState) {
            PeriodApprovalStatus.unspecified -> {
                // The button is left untouched here; only the listener hears about this state.
                notifyUnspecifiedState()

                return PeriodAction.noAction
            }

            PeriodApprovalStatus.neverCommunicated -> {
                showNeverCommunicated()

                return PeriodAction.noAction
            }

            PeriodApprovalStatus.previousNotApproved -> {
                showPreviousPeriod(internalState.date)

                val notApprovedPeriodAction = PeriodAction.previousNotApproved
                // The period's date is copied onto the returned action for the caller.
                notApprovedPeriodAction.date = internalState.date

                return notApprovedPeriodAction
            }

            PeriodApprovalStatus.currentPeriodNotFinished -> {
                // Forcing a report on an unfinished period falls through to the partner-based
                // resolution instead of blocking.
                if (forceReport) {
                    return resolveApproveState(partnerStates, forceReport)
                } else {
                    showCurrentMonthNotAllowed()

                    return PeriodAction.noAction
                }
            }

            PeriodApprovalStatus.waitingForData -> {
                if (forceReport) {
                    // Same as above: forceReport overrides waiting for data, and the partner
                    // states decide the title and the action.
                    return resolveApproveState(partnerStates, forceReport)
                } else {
                    showWaitingForData()

                    return PeriodAction.waitingForData
                }
            }

            PeriodApprovalStatus.alreadyApproved -> {
                showAlreadyApproved()

                return PeriodAction.noAction
            }

            PeriodApprovalStatus.allTripsLocked -> {
                // Fully locked trips look the same as an approved period.
                showAlreadyApproved()

                return PeriodAction.noAction
            }

            PeriodApprovalStatus.allTripsLockedForCurrentPeriod -> {
                // Both branches return noAction; forceReport only changes which title is shown.
                if (forceReport) {
                    showAlreadyApproved()

                    return PeriodAction.noAction
                } else {
                    showCurrentMonthNotAllowed()

                    return PeriodAction.noAction
                }
            }

            PeriodApprovalStatus.approveAllowed -> {
                return resolveApproveState(partnerStates, forceReport)
            }

            PeriodApprovalStatus.notAllowed -> {
                showNotAllowed()

                return PeriodAction.noAction
            }
        }
    }
}
