/*
 * Maps an approval-permissions record to one PeriodApprovalStatus by checking conditions in a
 * fixed priority order. The order is: a missing or unspecified state, then an expired start or
 * end, then allowed approval, then never communicated. Last come the waiting-for-data and fallback
 * branches, which compare the month of approvePeriodDate with the start day's month and the
 * current month. The first check that matches wins, so reordering the checks changes the results.
 */
package app.approval

import app.fleet2.ApprovalPermissions
import app.fleet2.ApprovalState
import app.i18n.isInCurrentMonth
import app.i18n.startOfMonth
import app.mapping.startDateDay
import app.mapping.isEndExpired
import app.mapping.isStartExpired
import app.mapping.isStartInFuture
import app.partnerstates.PeriodApprovalStatus
import java.util.Date

class ApproveStateConverter {

    fun convert(approvePeriodInfo: ApprovalPermissions?): PeriodApprovalStatus {
        if (approvePeriodInfo == null) {
            return PeriodApprovalStatus.unspecified
        }
        with(approvePeriodInfo) {
            if (currentState == ApprovalState.unspecified) {
                return PeriodApprovalStatus.unspecified
            }
            // Expiry is tested before allowApprove, so an expired period reports alreadyApproved
            // even when approval is allowed.
            if (isStartExpired || isEndExpired)
                return PeriodApprovalStatus.alreadyApproved
            if (allowApprove)
                return PeriodApprovalStatus.approveAllowed
            if (neverCommunicated)
                return PeriodApprovalStatus.neverCommunicated
            if (waitingForData) {
                val startDate = startDateDay
                // A null start day is treated like one in the current month. For example, if
                // approvePeriodDate falls in a month before today's month, the result is
                // waitingForData regardless of locked trips.
                return if (startDate == null || startDate.isInCurrentMonth()) {
                    val currentDate = Date()
                    if (approvePeriodDate.startOfMonth() < currentDate.startOfMonth()) {
                        PeriodApprovalStatus.waitingForData
                    } else if (!hasNotLockedTrips) {
                        PeriodApprovalStatus.allTripsLockedForCurrentPeriod
                    } else {
                        PeriodApprovalStatus.currentPeriodNotFinished
                    }
                } else if (approvePeriodDate.startOfMonth() <= startDate.startOfMonth()) {
                    if (!hasNotLockedTrips) {
                        PeriodApprovalStatus.allTripsLocked
                    } else {
                        PeriodApprovalStatus.waitingForData
                    }
                } else {
                    PeriodApprovalStatus.previousNotApproved.apply { date = startDate }
                }
            } else {
                // Without waitingForData, a null start day falls through to unspecified rather
                // than notAllowed.
                return startDateDay?.let {
                    if (isStartInFuture) {
                        PeriodApprovalStatus.previousNotApproved.apply { date = it }
                    } else if (hasNotLockedTrips)
                        PeriodApprovalStatus.notAllowed
                    else
                        PeriodApprovalStatus.allTripsLocked
                } ?: PeriodApprovalStatus.unspecified
            }
        }
    }
}
