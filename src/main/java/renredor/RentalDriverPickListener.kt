package renredor

import app.model5.RentalSummary
import com.tortevio.unified.mvvm.managejournalmodule.rentaldriverslist.RenreDorListFragment

/**
 * Reports a picked driver together with the list fragment it came from.
 */
interface RentalDriverPickListener {

    fun onRentalDriverPicked(fromFragment: RenreDorListFragment, rentalDriver: RentalSummary)
}
