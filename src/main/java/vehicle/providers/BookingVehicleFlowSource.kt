package vehicle.providers

import app.booking2.MachineMaintenance
import app.fleet2.ConfigurationPurpose
import nz.i_2
import app.vehicle.api.VehicleApi

class BookingVehicleFlowSource(private val vehicleControlService: VehicleApi) : VehicleSource {
    /**
     * Same booking purpose as the list source, but through getMachineMaintenance.
     */
    override fun getVehicles(): i_2<List<MachineMaintenance>> {
        return vehicleControlService.getMachineMaintenance(ConfigurationPurpose.forBooking)
    }
}
