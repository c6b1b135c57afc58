/*
 * Lists the sensor row kinds and the view-type ints behind them; findByValue returns null when no
 * kind matches.
 */
package app.sensors

enum class TemperatureSensorViewType(val value: Int) {
    unspecified(-1),
    sensorDataHeader(0),
    sensorDataGraphCell(1);

    companion object {
        fun findByValue(value: Int) =
            values().find { it.value == value }
    }
}
