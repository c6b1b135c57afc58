/*
 * Implements DriverLightApi by passing both calls straight to SensorApi. Its only work of its own
 * is packing the three request arguments into a SetVehicleSensorDescriptionBody.
 */
package driverlight.api

import app.api2.SensorApi
import io.reactivex.Single
import app.fleet2.MachineWithPosition

class DriverLightApiImpl(private val apiSensor: SensorApi): DriverLightApi {
    override fun getMachines(): Single<List<MachineWithPosition>> {
        return apiSensor.getVehicleSensorOverview()
    }

    override fun sendRequest(vehicleId: Int, sensorId: Int, description: String): Single<Boolean> {
        // The arguments go into the body in the order vehicle, sensor, description.
        val body = SensorApi.SetVehicleSensorDescriptionBody(vehicleId, sensorId, description)
        return apiSensor.setVehicleSensorDescription(body)
    }
}
