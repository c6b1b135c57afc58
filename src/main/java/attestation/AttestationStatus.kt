/*
 * Attestation states, each with a numeric type code and a mutable date shared per constant.
 */
package attestation

import java.util.Date

enum class AttestationStatus(val type: Int) {
    unspecified(0),
    neverCommunicated(1),
    notApproved(2),
    previousNotApproved(3),
    previousNotAttested(4),
    alreadyAttested(5),
    currentPeriodNotFinished(6),
    attestAllowed(7),;

    var date: Date? = null
}
