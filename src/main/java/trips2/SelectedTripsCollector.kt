/*
 * Walks every trip in every sub container of the given roots and keeps the selected ones in
 * traversal order. It sums their distance, trip time and stop time, counting null values as 0.
 */
package trips2

import app.journal.entity.Trip
import app.machines3.MachineGroup2
import app.mapping.TripFormatting

class SelectedTripsCollector {
    fun collectSelected(
        rootTripsContainersList: MutableList<MachineGroup2>,
        workOnly: Boolean = false
    ): SelectedTripsContainerData {

        val selectedTrips = mutableListOf<Trip>()

        var distanceTotal = 0.0
        var tripTimeSec = 0
        var stopTimeSec = 0

        for (rootTripsContainer in rootTripsContainersList) {
            for (subTripsContainer in rootTripsContainer.groups) {
                for (trip in subTripsContainer.subItems) {
                    // With workOnly false every trip passes; with it true, only work trips are
                    // considered.
                    if (workOnly && TripFormatting.isWork(trip) || !workOnly) {
                        if (trip.isSelected) {
                            selectedTrips.add(trip)
                            distanceTotal += trip.tripDistanceKm ?: 0.0
                            tripTimeSec += trip.tripTimeSec ?: 0
                            stopTimeSec += trip.stopTimeSec ?: 0
                        }
                    }
                }
            }
        }

        return SelectedTripsContainerData(
            selectedTripsList = selectedTrips,
            distanceTotal = distanceTotal,
            tripTimeSec = tripTimeSec,
            stopTimeSec = stopTimeSec
        )
    }
}
