/*
 * Holds two one-shot view events; each fire method ignores its position and calls clearValue on
 * its own event.
 */
package rentalmachines

import androidx.lifecycle.ViewModel
import app.util.SingleLiveEvent

class RentalEventViewModel : ViewModel(){

    val detailsEvent: SingleLiveEvent<Void> = SingleLiveEvent()
    fun fireDetailsEvent(position: Int) {

        detailsEvent.clearValue()

    }

    val overviewEvent: SingleLiveEvent<Void> = SingleLiveEvent()
    fun fireOverviewEvent(position: Int) {

        overviewEvent.clearValue()

    }
}
