/*
 * Trip approval states, each with a fixed Int code from 0 to 12.
 */
package app.partnerstates

import java.util.Date

enum class TripsApproveStatus(val type: Int) {
    unspecified(0),
    loginRequired(1),
    previousNotApproved(2),
    approveAllowed(3),
    alreadyApproved(4),
    noDataForApproving(5),
    partnerConnectionFailed(6),
    periodLocked(7),
    periodClosed(8),
    partnerAuthenticationFailed(9),
    autoApprove(10),
    manualApprove(11),
    skipApprove(12);

    /**
     * Vars on an enum constant live on its one shared instance, so a value set anywhere is seen
     * everywhere.
     */
    var date: Date? = null
    var autoApproveDay: Int? = null
    var isAutoApproveAttestingRequired: Boolean? = null
}
