/*
 * Callback through which the rental driver adapter reports the tapped driver summary.
 */
package rentaldrivers

import app.model5.RentalSummary

interface RentalDriverActionListener {

    fun onRentalDriverSelected(rentalDriver: RentalSummary)
}
