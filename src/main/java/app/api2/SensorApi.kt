package app.api2

import app.fleet2.MachineWithPosition
import b30.a_2
import b30.o
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

interface SensorApi {

    @o("/ExternalServices/Sensor.asmx/GetVehicleSensorOverview")
    fun getVehicleSensorOverview(): Single<List<MachineWithPosition>>

    @o("/ExternalServices/Sensor.asmx/SetVehicleSensorDescription")
    fun setVehicleSensorDescription(@a_2 body: SetVehicleSensorDescriptionBody): Single<Boolean>

    /**
     * Keys here are capitalized (MachineId, SensorId, Description), unlike the camelCase keys in
     * the other bodies.
     */
    data class SetVehicleSensorDescriptionBody(
        @SerializedName("MachineId") val machineId: Int,
        @SerializedName("SensorId") val sensorId: Int,
        @SerializedName("Description") val description: String,
    )
}
