package app.sensors

import app.fleet2.SensorValue

/**
 * One adapter row: the view type paired with the sensor it shows.
 */
data class TemperatureSensorsRecyclerViewItem(
    val viewType: TemperatureSensorViewType,
    val sensor: SensorValue
)
