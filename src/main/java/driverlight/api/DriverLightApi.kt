/*
 * Interface for loading driver-light machines with positions and sending one sensor description
 * per call.
 */
package driverlight.api

import io.reactivex.Single
import app.fleet2.MachineWithPosition

interface DriverLightApi {
    fun getMachines(): Single<List<MachineWithPosition>>
    fun sendRequest(vehicleId: Int, sensorId: Int, description: String): Single<Boolean>
}
