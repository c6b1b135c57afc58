/*
 * Bundles a machine, its full sensor list and the selected sensors; TemperatureNavigation passes
 * it as JSON to the filter screen.
 */
package temperature2

import app.fleet2.MachineWithPosition
import app.fleet2.SensorValue
import com.google.gson.annotations.SerializedName

data class TemperatureSensorsFilterInputDataContainer(
        @SerializedName("TemperatureMachine")
        var temperatureMachine: MachineWithPosition,
        @SerializedName("SensorsList")
        var sensorsList: List<SensorValue>,
        @SerializedName("SelectedSensorsList")
        var selectedSensorsList: List<SensorValue>
)
