/*
 * Pairs the list to display with whether the view should jump to its top.
 */
package app.maintenance2

import app.booking2.InspectionBooking

data class VehicleMaintenanceInspectionsListContainer(
    val vehicleMaintenanceInspectionsList: List<InspectionBooking> = emptyList(),
    val shouldScrollToTop: Boolean = false
)
