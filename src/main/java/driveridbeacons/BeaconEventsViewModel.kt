/*
 * Exposes two payload-free signals, close and refresh, that callers trigger through the fire
 * methods.
 */
package driveridbeacons

import androidx.lifecycle.ViewModel
import app.util.SingleLiveEvent

class BeaconEventsViewModel : ViewModel() {
    val closeEvent = SingleLiveEvent<Void>()
    val refreshEvent = SingleLiveEvent<Void>()

    fun fireCloseEvent() {
        closeEvent.call()
    }

    fun fireRefreshEvent() {
        refreshEvent.call()
    }
}
