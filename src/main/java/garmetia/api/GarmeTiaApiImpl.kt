package garmetia.api

import app.api2.SensorApi
import nz.i_2
import app.fleet2.MachineWithPosition

class GarmeTiaApiImpl(private val apiSensor: SensorApi): GarmeTiaApi {
    override fun getMachines(): i_2<List<MachineWithPosition>> {
        return apiSensor.getVehicleSensorOverview()
    }

    /**
     * Packs the three values into the sensor API's description body and returns that call's result
     * as it is.
     */
    override fun sendRequest(vehicleId: Int, sensorId: Int, description: String): i_2<Boolean> {
        val body = SensorApi.SetVehicleSensorDescriptionBody(vehicleId, sensorId, description)
        return apiSensor.setVehicleSensorDescription(body)
    }
}
