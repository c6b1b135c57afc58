/*
 * Setup-flow counterpart of the booking flow source, fetching machine maintenance from the vehicle
 * API with the forSetup purpose.
 */
package vehicle.providers

import app.booking2.MachineMaintenance
import app.fleet2.ConfigurationPurpose
import io.reactivex.Single
import app.vehicle.api.VehicleApi

class SetupVehicleFlowSource(private val vehicleControlService: VehicleApi) : VehicleSource {
    override fun getVehicles(): Single<List<MachineMaintenance>> {
        return vehicleControlService.getMachineMaintenance(ConfigurationPurpose.forSetup)
    }
}
