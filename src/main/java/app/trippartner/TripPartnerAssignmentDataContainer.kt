/*
 * Pairs a partner company type with an optional trip assignment.
 */
package app.trippartner

import app.fleet2.LeasingCompany
import app.machines3.TripAssignment

data class TripPartnerAssignmentDataContainer(
    val partnerCompanyType: LeasingCompany,
    val tripAssignment: TripAssignment?
)
