/*
 * Callback that receives the chosen rental driver together with the list fragment it was picked
 * from.
 */
package rentaldrivers

import app.model5.RentalSummary
import com.tortevio.unified.mvvm.managejournalmodule.rentaldriverslist.RentalDriversListFragment

interface RentalDriverPickListener {

    fun onRentalDriverPicked(fromFragment: RentalDriversListFragment, rentalDriver: RentalSummary)
}
