/*
 * Enumerates period actions, each with a fixed integer code, and lets a constant carry a date and
 * leasing companies.
 */
package app.partnerstates

import app.fleet2.LeasingCompany
import java.util.Date

enum class PeriodAction(val type: Int) {
    noAction(0),
    noActionWithInfo(1),
    previousNotApproved(2),
    approvePeriod(3),
    forcedApprovePeriod(4),
    partnerLogin(5),
    waitingForData(6),
    partnerClosed(7);
    /**
     * Enum constants are singletons, so this value and the company list below are shared by every
     * user of that constant.
     */
    var date: Date? = null
    var partnerCompanyTypes: List<LeasingCompany> = emptyList()
}
