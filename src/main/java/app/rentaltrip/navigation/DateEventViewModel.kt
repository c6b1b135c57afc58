/*
 * Exposes dateEvent, a SingleLiveEvent of Date, which setDateEvent sets directly, null included.
 */
package app.rentaltrip.navigation

import androidx.lifecycle.ViewModel
import app.util.SingleLiveEvent
import java.util.Date

class DateEventViewModel : ViewModel() {

    val dateEvent = SingleLiveEvent<Date>()

    fun setDateEvent(date: Date?) {
        dateEvent.value = date
    }
}
