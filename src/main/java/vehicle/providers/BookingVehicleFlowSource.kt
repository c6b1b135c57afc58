/*
 * Booking-flow vehicle source: fetches machine maintenance records from the vehicle API with the
 * forBooking configuration purpose, unchanged.
 */
package vehicle.providers

import app.booking2.MachineMaintenance
import app.fleet2.ConfigurationPurpose
import io.reactivex.Single
import app.vehicle.api.VehicleApi

class BookingVehicleFlowSource(private val vehicleControlService: VehicleApi) : VehicleSource {
    override fun getVehicles(): Single<List<MachineMaintenance>> {
        return vehicleControlService.getMachineMaintenance(ConfigurationPurpose.forBooking)
    }
}
