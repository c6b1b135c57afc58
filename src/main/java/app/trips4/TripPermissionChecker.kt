/*
 * True when TripFormatting marks no trip as protected; an empty list gives true.
 */
package app.trips4

import app.journal.entity.Trip
import app.mapping.TripFormatting

class TripPermissionChecker {

    fun allTripsAuthorized(tripsList: List<Trip>): Boolean {
        return tripsList.all { TripFormatting.isNotProtected(it) }
    }
}
