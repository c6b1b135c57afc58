/*
 * ViewModel exposing a SingleLiveEvent through getEvent; triggerEvent calls clearValue on it.
 */
package app.telbeno

import androidx.lifecycle.ViewModel
import app.util.SingleLiveEvent

internal class EventViewModel : ViewModel() {

    private val event = SingleLiveEvent<Void>()

    fun triggerEvent() {
        event.clearValue()
    }

    val getEvent: SingleLiveEvent<Void>
        get() = event

}
