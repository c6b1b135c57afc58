package app.driver.trips

import app.fleet2.LeasingCompany
import app.partnerstates.TripsApproveStatus
import app.partnerstates.PeriodApprovalStatus

/***
 * Data class holding elements regarding period summary
 *
 * @property internalState state in which the period is
 * @property partnerStates states in which the period is with every leasing partner available for driver specified with LeasingCompany model.
 *
 */
data class DriverTripsListTripsApprovePeriodStateContainer(
    val internalState : PeriodApprovalStatus,
    val partnerStates:Map<LeasingCompany, TripsApproveStatus>,
    val shouldForceApproving : Boolean,
    val shouldForcePartnerLogin : Boolean
)
