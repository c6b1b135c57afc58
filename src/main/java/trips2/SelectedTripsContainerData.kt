/*
 * Selected trips together with their summed distance, trip time and stop time.
 */
package trips2

import app.journal.entity.Trip

data class SelectedTripsContainerData(
    val selectedTripsList: MutableList<Trip>,
    val distanceTotal: Double,
    val tripTimeSec: Int,
    val stopTimeSec: Int
)
