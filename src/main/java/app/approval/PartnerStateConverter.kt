/*
 * Turns each partner's report state result into a TripsApproveStatus, keyed by the partner's
 * LeasingCompany. Each result is checked in order: first the login, where a missing or
 * unsuccessful login gives loginRequired. Next comes manual reporting, which gives manualApprove.
 * Last, the report permission maps to a status. convertAll gathers the statuses into a HashMap.
 */
package app.approval

import app.fleet2.LeasingCompany
import app.fleet2.ReportPermission
import app.fleet2.UserRequestResult
import app.partnerstates.TripsApproveStatus
import app.partnerstates.PartnerReportStateResult

class PartnerStateConverter {

    private fun convertQuateVel(quateVel: PartnerReportStateResult): TripsApproveStatus {
        with(quateVel) {
            // let returns non-null when a login exists, so the elvis fires only when
            // partnerLoginResult is null.
            partnerLoginResult?.let {
                if (it.loginResult != UserRequestResult.success) {
                    return TripsApproveStatus.loginRequired
                }
            } ?: return TripsApproveStatus.loginRequired

            if (isPartnerReportingManually)
                return TripsApproveStatus.manualApprove

            // A missing state or permission gives unspecified. Because the when is an expression
            // with no else, it must cover every ReportPermission value, so a new value needs a
            // branch here.
            return when (fenviLioState?.reportState ?: return TripsApproveStatus.unspecified) {
                // notAllowed, invalidAuthToken, needContactPartner and unspecified all become
                // unspecified.
                ReportPermission.notAllowed -> TripsApproveStatus.unspecified
                ReportPermission.periodLocked -> TripsApproveStatus.periodLocked
                // The date on the returned status is cleared to null.
                ReportPermission.previousPeriodNotReported -> TripsApproveStatus.previousNotApproved.apply { date = null }
                ReportPermission.alreadyReported -> TripsApproveStatus.alreadyApproved
                ReportPermission.allowed -> TripsApproveStatus.approveAllowed
                // Copies the report day and attest flag from autoReportSettings. Each is null when
                // the settings are missing.
                ReportPermission.autoReport -> TripsApproveStatus.autoApprove.apply {
                    autoApproveDay = fenviLioState?.autoReportSettings?.reportDay
                    isAutoApproveAttestingRequired = fenviLioState?.autoReportSettings?.attestRequired
                }
                ReportPermission.invalidAuthToken -> TripsApproveStatus.unspecified
                ReportPermission.skipReport -> TripsApproveStatus.skipApprove
                ReportPermission.noDataForReport -> TripsApproveStatus.noDataForApproving
                // Both alreadyReported and doneAndWaiting count as alreadyApproved.
                ReportPermission.doneAndWaiting -> TripsApproveStatus.alreadyApproved
                ReportPermission.unspecified -> TripsApproveStatus.unspecified
                ReportPermission.partnerConnectionFailed -> TripsApproveStatus.partnerConnectionFailed
                ReportPermission.needContactPartner -> TripsApproveStatus.unspecified
                ReportPermission.periodClosed -> TripsApproveStatus.periodClosed
                ReportPermission.partnerAuthenticationFailed -> TripsApproveStatus.partnerAuthenticationFailed
            }
        }
    }

    /**
     * A later result for the same company overwrites an earlier one. For example, two results for
     * one company leave only the second one's status.
     */
    fun convertAll(fenviLioStateResults: List<PartnerReportStateResult>): Map<LeasingCompany, TripsApproveStatus> =
        HashMap<LeasingCompany, TripsApproveStatus>().apply {
            fenviLioStateResults.forEach {
                put(it.partnerCompanyType, convertQuateVel(it))
            }
        }
}
