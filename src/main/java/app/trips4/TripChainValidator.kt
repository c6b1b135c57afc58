package app.trips4

import app.i18n.isSameDay
import app.journal.entity.Trip
import app.mapping.TripFormatting.hasNoValue
import app.mapping.TripFormatting.hasPositiveDistance
import app.mapping.TripFormatting.hasSameSortTime
import app.mapping.TripFormatting.isAdjustment
import app.mapping.TripFormatting.isNotProtected
import app.mapping.TripFormatting.isProtected
import java.util.Date

/** Validates that trips form a sequential chain, or are a single valid trip. */
class TripChainValidator {

    /**
     * Returns true if all [tripsList] trips are a contiguous sequence from [sourceTripsList].
     * Conditions: each trip is not protected, has a value and is no adjustment; all trips end
     * on the same day; consecutive trips share machine, driver and [isProtected] state and are
     * neighbours in [sourceTripsList] order. Requires at least 2 trips.
     */
    fun isSequentialTripChain(tripsList: List<Trip>, sourceTripsList: List<Trip>): Boolean {
        // Empty or single-trip selections never count as a chain.
        if (tripsList.size <= 1) return false
        var firstTripDate = null as java.util.Date?
        var previousTrip  = null as Trip?
        for (trip in tripsList) {
            if (!isNotProtected(trip) || hasNoValue(trip) || isAdjustment(trip)) return false
            // Every trip is compared against the first trip's end day, not just its predecessor's,
            // so all trips fall on one day.
            if (firstTripDate == null) firstTripDate = trip.endTime
            val tripDate = trip.endTime
            if (tripDate == null || firstTripDate == null || !firstTripDate.isSameDay(tripDate)) return false
            if (previousTrip != null) {
                if (previousTrip.machineName != trip.machineName) return false
                if (previousTrip.driverName  != trip.driverName)  return false
                if (isProtected(previousTrip) != isProtected(trip)) return false
                // Positions are found by sort time, and the first match is used. Either direction
                // passes: source indices 4→5 or 5→4 pass, but 4→6 fails.
                val idx = sourceTripsList.indexOfFirst { hasSameSortTime(it, trip) }
                val prevIdx = sourceTripsList.indexOfFirst { hasSameSortTime(it, previousTrip!!) }
                if (idx < 0 || prevIdx < 0 || kotlin.math.abs(prevIdx - idx) != 1) return false
            }
            previousTrip = trip
        }
        return true
    }

    /**
     * True when the selection is exactly one trip which has a positive distance
     * and is not protected.
     */
    fun isSingleValidTrip(tripsList: List<Trip>): Boolean {
        if (tripsList.size != 1) return false
        val trip = tripsList[0]
        // A list of two or more trips always returns false here.
        return hasPositiveDistance(trip) && isNotProtected(trip)
    }
}
