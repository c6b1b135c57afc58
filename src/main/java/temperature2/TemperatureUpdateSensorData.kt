/*
 * Pairs one sensor value with its machine, under the Gson names Machine and Sensor.
 */
package temperature2

import app.fleet2.MachineWithPosition
import app.fleet2.SensorValue
import com.google.gson.annotations.SerializedName

data class TemperatureUpdateSensorData(
        @SerializedName("Machine")
        val machine: MachineWithPosition,
        @SerializedName("Sensor")
        val sensor: SensorValue
)
