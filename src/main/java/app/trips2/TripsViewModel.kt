/*
 * Relays a TaxZone through tripsList and a refresh signal through refreshEvent to observers, each
 * as a one-shot event.
 */
package app.trips2

import androidx.lifecycle.ViewModel
import app.fleet2.TaxZone
import app.util.SingleLiveEvent

class TripsViewModel : ViewModel() {

    val tripsList = SingleLiveEvent<TaxZone>()
    val refreshEvent = SingleLiveEvent<Void>()

    fun publishTrips(item: TaxZone) {
        tripsList.setValue(item)
    }

    fun requestRefresh() {
        refreshEvent.call()
    }
}
