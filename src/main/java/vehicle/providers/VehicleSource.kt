package vehicle.providers

import app.booking2.MachineMaintenance
import nz.i_2

/**
 * Lets callers swap where the vehicle maintenance list is loaded from.
 */
interface VehicleSource {
    fun getVehicles(): i_2<List<MachineMaintenance>>
}
