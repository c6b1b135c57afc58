package vehicle.providers

import app.booking2.MachineMaintenance
import app.fleet2.ConfigurationPurpose
import nz.i_2
import app.vehicle.api.VehicleApi

class SetupVehicleFlowSource(private val vehicleControlService: VehicleApi) : VehicleSource {
    /**
     * Setup counterpart of BookingVehicleFlowSource; only the purpose argument differs.
     */
    override fun getVehicles(): i_2<List<MachineMaintenance>> {
        return vehicleControlService.getMachineMaintenance(ConfigurationPurpose.forSetup)
    }
}
