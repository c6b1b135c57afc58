/*
 * Callback through which the adapter reports a tapped intention row.
 */
package trip.intention.ui

import app.journal.entity.TripIntention

interface TripIntentionListener {
    fun onIntentionSelected(intention: TripIntention)
}
