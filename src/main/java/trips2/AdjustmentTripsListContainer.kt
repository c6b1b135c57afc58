/*
 * Holds the result of splitting trips into adjustment and other trips.
 */
package trips2

import app.journal.entity.Trip

data class AdjustmentTripsListContainer(
    var adjustmentTripsList: MutableList<Trip>,
    var excludingAdjustmentTripsList: MutableList<Trip>,
)
