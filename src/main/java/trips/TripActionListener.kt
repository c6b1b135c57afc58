/*
 * Receives open, edit, duplicate and delete requests for a trip, plus selection changes.
 */
package trips

import app.journal.entity.Trip

interface TripActionListener {
    fun onTripOpen(trip: Trip)
    fun onTripDelete(trip: Trip)
    fun onTripEdit(trip: Trip)
    fun onTripDuplicate(trip: Trip)
    fun onSelectionChanged()
}
