/*
 * Maps an approval permissions record to one attestation status by testing conditions in a fixed
 * order, where the first match wins. The early flags give unspecified, already attested, attest
 * allowed and never communicated. Waiting-for-data and expired-start cases follow. Anything left
 * goes to resolveNotAttested, which separates an invalid range or an earlier-month start from
 * plain not approved. Dated statuses carry the end or start day in their date.
 */
package approval2

import app.fleet2.ApprovalPermissions
import app.fleet2.ApprovalState
import app.i18n.isInCurrentMonth
import app.i18n.startOfMonth
import app.mapping.endDateDay
import app.mapping.startDateDay
import app.mapping.isEndExpired
import app.mapping.isEndInFuture
import app.mapping.isInvalidRange
import app.mapping.isStartExpired
import app.mapping.isStartInFuture
import attestation.AttestationStatus

class ApproveStatusResolver {
    fun resolveStatus(approvePeriodState: ApprovalPermissions): AttestationStatus {

        if (approvePeriodState.currentState == ApprovalState.unspecified)
            return AttestationStatus.unspecified

        // Checked before allowAttest, so an expired end reports alreadyAttested even when
        // attesting is allowed.
        if (approvePeriodState.isEndExpired)
            return AttestationStatus.alreadyAttested

        if (approvePeriodState.allowAttest)
            return AttestationStatus.attestAllowed

        if (approvePeriodState.neverCommunicated)
            return AttestationStatus.neverCommunicated

        if (approvePeriodState.waitingForData){

            val endDateDay = approvePeriodState.endDateDay
            // A null end day, or one in the current month, is treated as the period still running.
            return if (endDateDay != null && !endDateDay.isInCurrentMonth())
                resolveNotAttested(approvePeriodState)
            else
                AttestationStatus.currentPeriodNotFinished
        }

        // An end day in the future gives previousNotAttested dated at the end day; otherwise the
        // result is unspecified and resolveNotAttested is not reached.
        if (approvePeriodState.isStartExpired &&
                !approvePeriodState.isStartInFuture) {
            if (approvePeriodState.isEndInFuture) {
                val status = AttestationStatus.previousNotAttested
                status.date = approvePeriodState.endDateDay
                return status
            }
            return AttestationStatus.unspecified
        }

        return resolveNotAttested(approvePeriodState)
    }

    private fun resolveNotAttested(approvePeriodState: ApprovalPermissions): AttestationStatus {
        if (approvePeriodState.isInvalidRange) {
            val endDate = approvePeriodState.endDateDay
            val status = AttestationStatus.previousNotAttested
            status.date = endDate
            return status
        }

        val startDate = approvePeriodState.startDateDay
        // Both sides pass through startOfMonth before the comparison, and a matching start yields
        // previousNotApproved dated at the start day.
        if (startDate != null && startDate.startOfMonth() < approvePeriodState.approvePeriodDate.startOfMonth()) {
            val status = AttestationStatus.previousNotApproved
            status.date = startDate
            return status
        }

        return AttestationStatus.notApproved
    }
}
