/*
 * Booking-list vehicle source: asks the vehicle API for maintenance orders with the forBooking
 * purpose and passes the Single straight through.
 */
package vehicle.providers

import app.booking2.MachineMaintenance
import app.fleet2.ConfigurationPurpose
import io.reactivex.Single
import app.vehicle.api.VehicleApi

class BookingVehicleListSource(private val vehicleControlService: VehicleApi) : VehicleSource {
    override fun getVehicles(): Single<List<MachineMaintenance>> {
        return vehicleControlService.getMaintenanceOrders(ConfigurationPurpose.forBooking)
    }
}
