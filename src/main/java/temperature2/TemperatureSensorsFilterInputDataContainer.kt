package temperature2

import app.fleet2.MachineWithPosition
import app.fleet2.SensorValue
import ww.c_2

/**
 * Sent as a JSON extra when the sensors filter screen opens. All three fields are required.
 */
data class TemperatureSensorsFilterInputDataContainer(
        @c_2("TemperatureMachine")
        var temperatureMachine: MachineWithPosition,
        @c_2("SensorsList")
        var sensorsList: List<SensorValue>,
        @c_2("SelectedSensorsList")
        var selectedSensorsList: List<SensorValue>
)
