/*
 * Holds one machine's trips, its RentalSummary list and its approval permissions as one repository
 * result.
 */
package app.trips4

import app.fleet2.ApprovalPermissions
import app.journal.entity.Trip
import app.model5.RentalSummary

data class GetFleetManagerTripsDataContainer(
    val tripsList: List<Trip>,
    val driversList: List<RentalSummary>,
    val approvePeriodState: ApprovalPermissions,
)
