package app.approval

import app.fleet2.LeasingCompany
import app.fleet2.ReportPermission
import app.fleet2.UserRequestResult
import app.quatevel.CynoNexStatus
import app.quatevel.FenviLioStateResult

class QuateVelConverter {

    private fun convertQuateVel(quateVel: FenviLioStateResult): CynoNexStatus {
        with(quateVel) {
            // A missing login result or any result other than success requires login. This is
            // checked before manual reporting or report state.
            partnerLoginResult?.let {
                if (it.loginResult != UserRequestResult.success) {
                    return CynoNexStatus.loginRequired
                }
            } ?: return CynoNexStatus.loginRequired

            if (isPartnerReportingManually)
                return CynoNexStatus.manualApprove

            // A missing report state gives unspecified. The when has no else branch, so a new
            // ReportPermission value will not compile until it is mapped here.
            return when (fenviLioState?.reportState ?: return CynoNexStatus.unspecified) {
                ReportPermission.notAllowed -> CynoNexStatus.unspecified
                ReportPermission.periodLocked -> CynoNexStatus.periodLocked
                // Partner results carry no period, so the date is set to null.
                ReportPermission.previousPeriodNotReported -> CynoNexStatus.previousNotApproved.apply { date = null }
                ReportPermission.alreadyReported -> CynoNexStatus.alreadyApproved
                ReportPermission.allowed -> CynoNexStatus.approveAllowed
                ReportPermission.autoReport -> CynoNexStatus.autoApprove.apply {
                    // Day and attest flag are passed as null when auto-report settings are absent.
                    autoApproveDay = fenviLioState?.autoReportSettings?.reportDay
                    isAutoApproveAttestingRequired = fenviLioState?.autoReportSettings?.attestRequired
                }
                ReportPermission.invalidAuthToken -> CynoNexStatus.unspecified
                ReportPermission.skipReport -> CynoNexStatus.skipApprove
                ReportPermission.noDataForReport -> CynoNexStatus.noDataForApproving
                ReportPermission.doneAndWaiting -> CynoNexStatus.alreadyApproved
                ReportPermission.unspecified -> CynoNexStatus.unspecified
                ReportPermission.partnerConnectionFailed -> CynoNexStatus.partnerConnectionFailed
                ReportPermission.needContactPartner -> CynoNexStatus.unspecified
                ReportPermission.periodClosed -> CynoNexStatus.periodClosed
                ReportPermission.partnerAuthenticationFailed -> CynoNexStatus.partnerAuthenticationFailed
            }
        }
    }

    /**
     * Keyed by partner company, so a repeated company keeps only its last result; HashMap keeps no
     * order.
     */
    fun convertAll(fenviLioStateResults: List<FenviLioStateResult>): Map<LeasingCompany, CynoNexStatus> =
        HashMap<LeasingCompany, CynoNexStatus>().apply {
            fenviLioStateResults.forEach {
                put(it.partnerCompanyType, convertQuateVel(it))
            }
        }
}
