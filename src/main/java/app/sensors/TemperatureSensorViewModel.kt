/*
 * Loads one day of temperature KPI readings for a machine's selected sensors, and saves sensor
 * descriptions. setMachine must come first, and loads only run once both machine and date are set.
 * loadKpis sends one request per named sensor and tracks each in pendingRequests. The selection is
 * republished only after the last request finishes, with every kpiList filled or emptied.
 * needsReload lets loadIfNeeded fetch once until the selection changes or the state is reset.
 */
package app.sensors

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.fleet2.MachineWithPosition
import app.fleet2.SensorValue
import app.i18n.endOfDay
import app.i18n.startOfDay
import app.kpi.KpiSorter
import app.kpi2.KpiRepository
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import api.error.ApiErrorCode
import driverlight.api.DriverLightApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import temperature2.TemperatureSensorsFilterInputDataContainer
import temperature2.TemperatureUpdateSensorData
import java.util.Calendar
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TemperatureSensorViewModel : ViewModel(), KoinComponent {

    private val readingsRepo: KpiRepository by inject()

    private val sensorRepo: DriverLightApi by inject()

    private val kpiMapper : KpiSorter by inject()

    private var sensorRequest: Disposable? = null

    private var machine: MachineWithPosition? = null

    val summaryEvent = SingleLiveEvent<TemperatureSensorsFilterInputDataContainer>()

    val sensorSelectEvent = SingleLiveEvent<TemperatureUpdateSensorData>()

    val sensorSavedEvent = SingleLiveEvent<SensorValue>()

    val errorEvent = SingleLiveEvent<Throwable?>()

    val refreshEvent = SingleLiveEvent<Void>()

    val loading = MutableLiveData<Boolean>()

    val selectedSensors = MutableLiveData<List<SensorValue>>()

    val date = MutableLiveData<Date>()

    val machineName = MutableLiveData<String?>()

    private var needsReload = true

    private val pendingRequests = ArrayList<Disposable?>()

    /**
     * Publishing only when the last request is removed lets observers see all kpiLists updated
     * together. With no sensors, pendingRequests was just cleared, so removing null publishes the
     * empty list at once.
     */
    private fun removeRequest(request: Disposable?, sensors: List<SensorValue>) {

        pendingRequests.remove(request)
        if (pendingRequests.isEmpty()) {

            selectedSensors.setValue(sensors)
        }
    }

    private fun disposeRequests() {

        for (request in pendingRequests) {

            request?.dispose()
        }

        pendingRequests.clear()
    }

    private fun loadKpis(machine: MachineWithPosition, sensors: List<SensorValue>, date: Date) {

        // Earlier requests are cancelled first so that callbacks from an older date or selection
        // cannot overwrite kpiList or drain the new pending list.
        disposeRequests()

        if (sensors.isNotEmpty()) {
            loading.value = true
            // load data for each selected sensor
            for (sensor in sensors) {

                val kpiName = sensor.name
                // If every sensor name is null or empty, no request is added and selectedSensors
                // is not republished.
                if (!kpiName.isNullOrEmpty()) {

                    // The variable is declared before subscribing so that both callbacks can pass
                    // this same Disposable to removeRequest.
                    var request: Disposable? = null
                    request = readingsRepo.getKpiValues(machine.machineId, kpiName, date.startOfDay(), date.endOfDay())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // This mutates the shared SensorValue object, which is the same
                            // instance held in selectedSensors.
                            sensor.kpiList = kpiMapper.sortKpis(it)
                            removeRequest(request, sensors)
                        }, {
                            // A failed request clears this sensor's kpiList so no previous readings remain.
                            sensor.kpiList = emptyList()
                            removeRequest(request, sensors)
                        })
                    pendingRequests.add(request)
                }
            }
        } else {
            removeRequest(null, sensors)
        }
    }

    private fun postError(error: Throwable?) {
        errorEvent.value = error
    }

    private fun handleSaveResult(isSuccess: Boolean,
                                 sensor: SensorValue,
                                 description: String) {

        if (isSuccess) {
            sensor.description = description
            refreshEvent.clearValue()
            sensorSavedEvent.value = sensor
        } else {
            // A save the backend answers as unsuccessful is reported through errorEvent as an
            // unknown-error ApiException.
            errorEvent.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    private fun saveSensor(id: Int,
                           sensor: SensorValue,
                           description: String): Unit {

        // A pending save is cancelled so that only the latest submitted description reports a
        // result.
        sensorRequest?.dispose()
        sensorRequest = sensorRepo.sendRequest(id, sensor.sensorId,
            description)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.value = true }
            .doFinally { loading.value = false }
            .subscribe({
                handleSaveResult(it, sensor, description)
            }, { postError(it) })
    }

    fun selectSensor(sensor: SensorValue) {

        machine?.apply {
            sensorSelectEvent.value = TemperatureUpdateSensorData(this, sensor)
        }
    }

    fun publishSummary() {

        machine?.apply {
            // The summary pairs the machine's full sensor list with the current selection, or with
            // an empty list if nothing is selected.
            summaryEvent.value = TemperatureSensorsFilterInputDataContainer(this, sensors, selectedSensors.value ?: emptyList())
        }
    }

    fun reloadKpis() {
        loadKpisIfReady()
    }

    fun resetState() {

        needsReload = true
        // The selection resets to all of the machine's sensors, or to an empty list when no
        // machine is set. The date becomes now, and needsReload makes the next loadIfNeeded fetch
        // again.
        selectedSensors.value = machine?.sensors ?: ArrayList()
        machineName.value = machine?.description
        date.value = Date()
    }

    fun hideLoading() {
        loading.value = false
    }

    fun submitSensor(machine: MachineWithPosition,
                     sensor: SensorValue,
                     sensorDescription: String): Unit {

        if (sensorDescription.isNotBlank()) {
            saveSensor(machine.machineId, sensor, sensorDescription)
        }
    }

    fun setDate(year: Int, month: Int, day: Int) {

        val calendar = Calendar.getInstance()
        // Calendar months are zero-based, so month 3 is stored as 2. The other fields keep the
        // current clock time, and startOfDay and endOfDay are applied to the result later.
        calendar.set(year, month - 1, day)
        date.value = calendar.time
        loadKpisIfReady()
    }

    fun setSelectedSensors(selectedSensorsList: List<SensorValue>) {

        selectedSensors.value = selectedSensorsList
        // This does not load by itself; the fetch waits for the next loadIfNeeded or reloadKpis.
        needsReload = true
    }

    override fun onCleared() {

        super.onCleared()
        // Both the save and all KPI requests are disposed so that no callback posts to LiveData
        // after the model is cleared.
        sensorRequest?.dispose()
        disposeRequests()
    }

    fun loadIfNeeded() {

        if (needsReload) {
            loadKpisIfReady()
        }

        // The flag clears even if nothing loaded because the machine or date was null. Later calls
        // will not retry until resetState or setSelectedSensors sets it again.
        needsReload = false
    }

    fun setMachine(temperatureMachine: MachineWithPosition) {
        machine = temperatureMachine
    }

    private fun loadKpisIfReady() {

        machine?.let { currentMachine ->
            date.value?.let { currentDate ->
                loadKpis(currentMachine, selectedSensors.value ?: emptyList(), currentDate)
            }
        }
    }
}
