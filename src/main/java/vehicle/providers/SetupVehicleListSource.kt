package vehicle.providers

import app.booking2.MachineMaintenance
import app.fleet2.ConfigurationPurpose
import nz.i_2
import app.vehicle.api.VehicleApi

class SetupVehicleListSource(private val vehicleControlService: VehicleApi) : VehicleSource {
    /**
     * Setup counterpart of BookingVehicleListSource; only the purpose argument differs.
     */
    override fun getVehicles(): i_2<List<MachineMaintenance>> {
        return vehicleControlService.getMaintenanceOrders(ConfigurationPurpose.forSetup)
    }
}
