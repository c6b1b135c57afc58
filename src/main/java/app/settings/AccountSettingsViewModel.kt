/*
 * Holds a refresh event that observers receive when signalRefresh fires it.
 */
package app.settings

import androidx.lifecycle.ViewModel
import app.util.SingleLiveEvent

class AccountSettingsViewModel : ViewModel() {

    val refreshEvent = SingleLiveEvent<Void>()

    fun signalRefresh() {
        refreshEvent.call()
    }

}
