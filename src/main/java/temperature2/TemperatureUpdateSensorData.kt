package temperature2

import app.fleet2.MachineWithPosition
import app.fleet2.SensorValue
import ww.c_2

/**
 * Pairs one machine with one sensor value. Neither has a default.
 */
data class TemperatureUpdateSensorData(
        @c_2("Machine")
        val machine: MachineWithPosition,
        @c_2("Sensor")
        val sensor: SensorValue
)
