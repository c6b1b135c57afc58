package app.driver.trips

import app.fleet2.UsageType
import app.journal.entity.Trip
import app.machines3.TripAssignment

/***
 * Data class holding elements regarding trips approval and trips types
 */
data class DriverHandleApproveTripsContainer(
    val tripsList : List<Trip>,
    val newTripType : UsageType?,
    val newTripAssignment : TripAssignment?
)
