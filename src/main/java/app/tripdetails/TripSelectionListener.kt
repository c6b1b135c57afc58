/*
 * TripDetailsAdapter calls this when a swipe moves to another trip.
 */
package app.tripdetails

import app.journal.entity.Trip

interface TripSelectionListener {
    fun onTripSelected(trip: Trip)
}
