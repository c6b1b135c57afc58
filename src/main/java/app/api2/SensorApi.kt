package app.api2

import app.fleet2.MachineWithPosition
import b30.a_2
import b30.o
import nz.i_2
import ww.c_2

interface SensorApi {

    @o("/ExternalServices/Sensor.asmx/GetVehicleSensorOverview")
    fun getVehicleSensorOverview(): i_2<List<MachineWithPosition>>

    @o("/ExternalServices/Sensor.asmx/SetVehicleSensorDescription")
    fun setVehicleSensorDescription(@a_2 body: SetVehicleSensorDescriptionBody): i_2<Boolean>

    /**
     * Keys here are capitalized (MachineId, SensorId, Description), unlike the camelCase keys in
     * the other bodies.
     */
    data class SetVehicleSensorDescriptionBody(
        @c_2("MachineId") val machineId: Int,
        @c_2("SensorId") val sensorId: Int,
        @c_2("Description") val description: String,
    )
}
