/*
 * Fetches machines from the API on an IO thread and keeps the latest result. It republishes a
 * sorted, tab-filtered and keyword-searched copy through LiveData whenever the list, the tab, the
 * keyword or a sensor description changes. Call loadFilterOptions first: it fills the tabs that
 * selectFilter indexes into and starts the first fetch. Only one fetch subscription lives at a
 * time, because each load disposes the previous one and onCleared disposes the last. Results and
 * errors are observed on the main thread, so they can set LiveData values directly.
 */
package temperature

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.fleet2.MachineWithPosition
import app.fleet2.SensorValue
import app.i18n.normalize
import app.machines4.MachineAttributeSorter
import app.machines4.MachineFilter
import app.machines4.MachineFilters
import app.machines4.MachineSearchField
import app.paging.PagingTabItem
import app.util.SingleLiveEvent
import driverlight.api.DriverLightApi
import org.koin.core.component.KoinComponent
import io.reactivex.disposables.Disposable
import temperature2.TemperatureMachinesDataContainer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TemperatureViewModel : ViewModel(), KoinComponent {

    /**
     * Each dependency is resolved from Koin on first use, not when the view model is built.
     */
    private val sensorRepository by lazy { getKoin().get<DriverLightApi>() }

    private val temperatureFilter by lazy { getKoin().get<MachineFilters>() }

    private val temperatureStore by lazy { getKoin().get<MachineAttributeSorter>() }

    val filterOptions = MutableLiveData<List<PagingTabItem>>()

    val searchKeyword = MutableLiveData<String>()

    val errorEvent = SingleLiveEvent<Throwable>()

    val selectedMachineEvent  = SingleLiveEvent<MachineWithPosition>()

    val selectedIndex = MutableLiveData<Int>()

    val machineListState = MutableLiveData<TemperatureMachinesDataContainer>()

    val isLoading = MutableLiveData<Boolean>()

    val isRefreshing = MutableLiveData<Boolean>()

    /**
     * Last fetched list, unfiltered; filter, search and sensor updates all derive from it without
     * refetching.
     */
    private var temperatureMachines : List<MachineWithPosition> = listOf()

    /**
     * Stays all until selectFilter picks a tab.
     */
    private var selectedFilter : MachineFilter =  MachineFilter.all

    private var disposable: Disposable? = null

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }

    /**
     * Clears the loading flag before the error is emitted, so the spinner stops even if the
     * observer ignores the error.
     */
    private fun postError(error: Throwable) {
        isLoading.value = false
        errorEvent.value = error
    }

    private fun postMachines(machines: List<MachineWithPosition>, shouldScrollToTop: Boolean) {
        isLoading.value = false
        temperatureMachines = machines
        updateMachineList(shouldScrollToTop)
    }

    /**
     * Disposing the previous subscription before starting a new one stops an older, slower
     * response from overwriting a newer list. shouldScrollToTop is carried through to the
     * published container.
     */
    private fun loadTemperatureMachines(loading: Boolean, shouldScrollToTop: Boolean) {
        isLoading.value = loading
        disposable?.dispose()
        disposable = sensorRepository
            .getMachines()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { temperatureMachinesList -> postMachines(temperatureMachinesList, shouldScrollToTop) },
                { error -> postError(error) }
            )
    }

    /**
     * Runs the attribute sorter on the stored list, then applies the selected tab filter, then
     * searches the keyword over description and registration number only. searchKeyword.value is
     * null until search is first called.
     */
    private fun updateMachineList(shouldScrollToTop: Boolean) {
        temperatureStore.sortMachineAttributes(temperatureMachines)
        val filtered = temperatureFilter.applyFilter(temperatureMachines, selectedFilter)
        val searchResults = temperatureFilter.filterByQuery(filtered, searchKeyword.value, listOf(MachineSearchField.machineDescription, MachineSearchField.registrationNumber))
        machineListState.value = TemperatureMachinesDataContainer(searchResults, shouldScrollToTop)
    }

    /**
     * A refresh shows loading and scrolls to top, while the first load from loadFilterOptions
     * keeps the scroll position.
     */
    fun refresh() {
        loadTemperatureMachines(true, true)
    }

    fun showLoading() {
        isRefreshing.value = true
    }

    fun hideLoading() {
        isRefreshing.value = false
    }

    fun loadFilterOptions() {
        filterOptions.value = listOf(
            PagingTabItem("temperature_all".normalize().uppercase(), MachineFilter.all),
            PagingTabItem("temperature_alarms".normalize().uppercase(), MachineFilter.sensorAlarms),
            PagingTabItem("temperature_no_data".normalize().uppercase(), MachineFilter.sensorNoData)
        )
        loadTemperatureMachines(true, false)
    }

    fun search(keyword: String) {
        searchKeyword.value = keyword
        // Recomputes from the stored list with no new fetch and scrolls to top because the result
        // set changed.
        updateMachineList(true)
    }

    fun selectMachine(temperatureMachine: MachineWithPosition) {
        selectedMachineEvent.value = temperatureMachine
    }

    fun reloadMachines() {
        // Recomputes without fetching and without moving the scroll position.
        updateMachineList(false)
    }

    /**
     * Does nothing before loadFilterOptions has set the tabs, and an index outside the tab list
     * throws. With the three tabs set there, index 1 selects sensorAlarms. A tab whose anObject is
     * not a MachineFilter falls back to all.
     */
    fun selectFilter(index: Int) {
        filterOptions.value?.also { items ->
            selectedIndex.value = index
            selectedFilter = items[index].anObject as? MachineFilter ?: MachineFilter.all
            updateMachineList(true)
        }
    }

    fun applySensorUpdate(sensor: SensorValue) {
        // Edits the sensor objects held in the stored list, so every machine carrying that
        // sensorId gets the new description. No refetch takes place.
        temperatureMachines.forEach { machineWithPosition ->
                machineWithPosition.sensors.forEach {
                    if(it.sensorId == sensor.sensorId) {
                        it.description = sensor.description
                    }
                }
            }
        updateMachineList(false)
    }
}
