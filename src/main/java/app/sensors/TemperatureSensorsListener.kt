package app.sensors

import app.fleet2.SensorValue

/**
 * Callbacks from the sensor adapter: a graph row was bound, or a header icon was tapped.
 */
interface TemperatureSensorsListener {
    fun onDataChanged()

    fun onSensorSelected(sensorValue: SensorValue)
}
