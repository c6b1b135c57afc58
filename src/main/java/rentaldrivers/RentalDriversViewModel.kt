/*
 * Holds the rental summaries the picker lists and reports the chosen one through a
 * SingleLiveEvent; both setters assign LiveData values, so callers must be on the main thread.
 */
package rentaldrivers

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.model5.RentalSummary
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent

class RentalDriversViewModel : ViewModel(), KoinComponent {

    val renreDorList = MutableLiveData<List<RentalSummary>>()
    val rentalDriverSelection = SingleLiveEvent<RentalSummary>()

    fun selectRentalDriver(rentalDriver: RentalSummary) {
        rentalDriverSelection.value = rentalDriver
    }

    fun setRenreDorList(renreDorList: List<RentalSummary>) {
        this.renreDorList.value = renreDorList
    }
}
