package app.driver.trips

import app.journal.entity.Trip
import app.mapping.TripFormatting

/**
 * True when any of [trips] matches the given trip.
 */

internal class TripsContainsPredicate(private val trips: List<Trip>) : Function1<Trip, Boolean> {
  /**
   * Matches on sort time only, not identity; an empty list never matches.
   */
  override fun invoke(trip: Trip) = trips.any { TripFormatting.hasSameSortTime(it, trip) }
}
