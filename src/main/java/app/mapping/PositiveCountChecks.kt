/*
 * True only when the rental trips count is present and above zero; a null count gives false.
 */
package app.mapping

import app.model5.RentalSummary

fun RentalSummary.hasPositiveCount(): Boolean {
    return rentalTripsCount?.let { count -> count > 0 } == true
}
