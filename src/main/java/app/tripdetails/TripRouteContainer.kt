/*
 * Groups a trip, its current usage type and the positions along its route.
 */
package app.tripdetails

import app.fleet2.UsageType
import app.journal.entity.Trip
import app.journal.entity.TripPosition

data class TripRouteContainer(
    val trip: Trip,
    val currentTripType: UsageType,
    val tripRoutePointsList: List<TripPosition>
)
