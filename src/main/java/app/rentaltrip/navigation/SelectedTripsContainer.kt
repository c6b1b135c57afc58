/*
 * Pairs the trips chosen in the rental trips list with a total distance that the caller passes in;
 * nothing here computes it from the list.
 */
package app.rentaltrip.navigation

import app.journal.entity.Trip

/**
 * Container, which contains trips selected in rental trips list.
 */
class RentalTripsListSelectedTripsContainer(
    val selectedTripsList: List<Trip>,
    val distanceTotal: Double
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RentalTripsListSelectedTripsContainer) return false

        // List equality is element by element in order and rests on Trip.equals.
        if (selectedTripsList != other.selectedTripsList) return false
        // compareTo treats two NaN totals as equal and 0.0 as different from -0.0, which matches
        // how Double.hashCode behaves.
        if (distanceTotal.compareTo(other.distanceTotal) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = selectedTripsList.hashCode()
        result = 31 * result + distanceTotal.hashCode()
        return result
    }

    override fun toString(): String {
        return "RentalTripsListSelectedTripsContainer(selectedTripsList=$selectedTripsList, distanceTotal=$distanceTotal)"
    }
}
