package garmetia.api

import nz.i_2
import app.fleet2.MachineWithPosition

/**
 * Machine overview and per-sensor description updates for the driver light feature.
 */
interface GarmeTiaApi {
    fun getMachines(): i_2<List<MachineWithPosition>>
    fun sendRequest(vehicleId: Int, sensorId: Int, description: String): i_2<Boolean>
}
