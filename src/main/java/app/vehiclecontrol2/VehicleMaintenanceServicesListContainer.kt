/*
 * Holds a service list and whether the view should scroll to the top.
 */
package app.vehiclecontrol2

import app.booking2.ServiceBooking

data class VehicleMaintenanceServicesListContainer(
	val vehicleMaintenanceServicesList: List<ServiceBooking> = emptyList(),
	val shouldScrollToTop: Boolean = false,
)
