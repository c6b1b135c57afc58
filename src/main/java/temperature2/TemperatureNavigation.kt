/*
 * Moves data between the temperature screens by serializing objects to JSON with Gson and storing
 * them as string extras on Intents. The put helpers write a machine, a sensor list or a filter
 * input under private keys, and the matching get functions parse the same keys back, so both sides
 * must go through this companion. openMachineDetails and openSensorsFilter start the detail and
 * filter activities from a fragment. setResultAndFinish returns a sensor list as a RESULT_OK
 * result and closes the given activity.
 */
package temperature2

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.tortevio.unified.mvvm.temperaturemodule.temperaturemachinedetails.TemperatureMachineDetailsActivity
import com.tortevio.unified.mvvm.temperaturemodule.temperaturesensorsfilter.TemperatureSensorsFilterActivity
import com.google.gson.Gson
import app.fleet2.MachineWithPosition
import app.fleet2.SensorValue

class TemperatureNavigation {

    companion object {

        private fun putSensorsList(intent: Intent, sensorsList: List<SensorValue>?) {
            // A null list adds no extra, leaving the key absent for getSensorsList.
            sensorsList?.let {
                intent.putExtra(EXTRA_TEMPERATURE_SENSORS_LIST_KEY, Gson().toJson(sensorsList))
            }
        }

        private fun putSensorsFilterInput(intent: Intent, inputDataContainer: TemperatureSensorsFilterInputDataContainer?) {
            inputDataContainer?.let {
                intent.putExtra(EXTRA_TEMPERATURE_SENSORS_FILTER_INPUT_DATA_CONTAINER_KEY, Gson().toJson(inputDataContainer))
            }
        }

        fun setResultAndFinish(activity: Activity?, sensorsList: List<SensorValue>) {
            // The result is set before finish so it is delivered with the activity's exit; with a
            // null activity neither step runs.
            Intent().also { intent ->
                putSensorsList(intent, sensorsList)
                activity?.setResult(Activity.RESULT_OK, intent)
            }
            activity?.finish()
        }

        fun getSensorsList(intent: Intent?): List<SensorValue> {
            // The JSON is read as an array of SensorValue and wrapped as a List.
            return Gson().fromJson(intent?.getStringExtra(EXTRA_TEMPERATURE_SENSORS_LIST_KEY), Array<SensorValue>::class.java).asList()
        }

        fun getTemperatureMachine(intent: Intent?): MachineWithPosition {
            return Gson().fromJson(intent?.getStringExtra(EXTRA_TEMPERATURE_MACHINE_KEY), MachineWithPosition::class.java)
        }

        fun getSensorsFilterInput(intent: Intent?): TemperatureSensorsFilterInputDataContainer? {
            return Gson().fromJson(intent?.getStringExtra(EXTRA_TEMPERATURE_SENSORS_FILTER_INPUT_DATA_CONTAINER_KEY),
                    TemperatureSensorsFilterInputDataContainer::class.java)
        }

        fun openMachineDetails(context: Context?, fragment: Fragment, temperatureMachine: MachineWithPosition) {
            Intent(context, TemperatureMachineDetailsActivity::class.java).also { intent ->
                putTemperatureMachine(intent, temperatureMachine)
                fragment.startActivity(intent)
            }
        }

        fun openSensorsFilter(
                context: Context?,
                fragment: Fragment,
                inputDataContainer: TemperatureSensorsFilterInputDataContainer
        ) {
            Intent(context, TemperatureSensorsFilterActivity::class.java).also { intent ->
                putSensorsFilterInput(intent, inputDataContainer)
                // Started for a result, so the fragment receives the filter screen's answer under
                // request code 321.
                fragment.startActivityForResult(intent, TEMPERATURE_SENSORS_FILTER_REQUEST_CODE)
            }
        }

        fun putTemperatureMachine(data: Intent, temperatureMachine: MachineWithPosition?) {
            temperatureMachine?.let {
                // Writes nothing when the machine is null.
                data.putExtra(EXTRA_TEMPERATURE_MACHINE_KEY, Gson().toJson(it))
            }
        }

        private const val EXTRA_TEMPERATURE_SENSORS_LIST_KEY = "EXTRA_TEMPERATURE_SENSORS_LIST_KEY"
        private const val EXTRA_TEMPERATURE_SENSORS_FILTER_INPUT_DATA_CONTAINER_KEY = "EXTRA_TEMPERATURE_SENSORS_FILTER_INPUT_DATA_CONTAINER_KEY"
        private const val EXTRA_TEMPERATURE_MACHINE_KEY = "EXTRA_TEMPERATURE_MACHINE_KEY"
        private const val TEMPERATURE_SENSORS_FILTER_REQUEST_CODE = 321
    }
}
