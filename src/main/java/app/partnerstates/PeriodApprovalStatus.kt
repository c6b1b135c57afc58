/*
 * Enumerates period approval outcomes with fixed integer codes 0 to 9, each able to carry a date.
 */
package app.partnerstates

import java.util.Date

enum class PeriodApprovalStatus(val type: Int) {
    unspecified(0),
    notAllowed(1),
    neverCommunicated(2),
    previousNotApproved(3),
    alreadyApproved(4),
    currentPeriodNotFinished(5),
    waitingForData(6),
    approveAllowed(7),
    allTripsLocked(8),
    allTripsLockedForCurrentPeriod(9);

    /**
     * Each constant exists once, so a date set here is seen by every user of that constant.
     */
    var date: Date? = null
}
