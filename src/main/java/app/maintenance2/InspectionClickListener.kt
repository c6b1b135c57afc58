/*
 * Callback for a tapped inspection row, receiving that row's booking.
 */
package app.maintenance2

import app.booking2.InspectionBooking

interface InspectionClickListener {
    fun onInspectionClicked(inspection: InspectionBooking)
}
