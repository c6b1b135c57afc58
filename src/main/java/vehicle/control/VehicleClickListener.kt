/*
 * Callback through which the vehicle list reports which vehicle was tapped.
 */
package vehicle.control

import app.booking2.MachineMaintenance

interface VehicleClickListener {
	fun onVehicleSelected(vehicle: MachineMaintenance)
}
