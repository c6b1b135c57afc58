package app.trips5

import app.partnerstates.PeriodApprovalStatus

/**
 * The approval state of a company vehicle's period, shown instead of the approve action.
 */
data class CompanyTripsState(val status: PeriodApprovalStatus)
