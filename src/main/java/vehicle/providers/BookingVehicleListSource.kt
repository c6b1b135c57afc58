package vehicle.providers

import app.booking2.MachineMaintenance
import app.fleet2.ConfigurationPurpose
import nz.i_2
import app.vehicle.api.VehicleApi

class BookingVehicleListSource(private val vehicleControlService: VehicleApi) : VehicleSource {
    /**
     * Booking purpose through getMaintenanceOrders; the flow source uses getMachineMaintenance
     * instead.
     */
    override fun getVehicles(): i_2<List<MachineMaintenance>> {
        return vehicleControlService.getMaintenanceOrders(ConfigurationPurpose.forBooking)
    }
}
