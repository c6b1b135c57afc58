/*
 * Setup-list vehicle source: returns the vehicle API's maintenance orders for the forSetup
 * purpose, with no further mapping or caching.
 */
package vehicle.providers

import app.booking2.MachineMaintenance
import app.fleet2.ConfigurationPurpose
import io.reactivex.Single
import app.vehicle.api.VehicleApi

class SetupVehicleListSource(private val vehicleControlService: VehicleApi) : VehicleSource {
    override fun getVehicles(): Single<List<MachineMaintenance>> {
        return vehicleControlService.getMaintenanceOrders(ConfigurationPurpose.forSetup)
    }
}
