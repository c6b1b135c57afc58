/*
 * Supplies the machine map with its markers. fetchItems loads machines, keeps those that pass the
 * coordinate filter and caches that list, and allItems, findItemByIndex and updateSensorValue all
 * work on the cached list from the last successful fetch. allItems also narrows the list by the
 * current search keyword, and tapping a marker publishes its machine through selectedMachine.
 */
package app.mapoverlay

import android.location.Location
import app.access.UserAccess
import app.fleet2.MachineWithPosition
import app.fleet2.SensorValue
import app.i18n.normalize
import app.machines4.MachineFilters
import app.machines4.MachineSearchField
import app.map.MapDrawableItem
import app.mapping.toMapMarker
import app.mapoverlay2.MapViewModel
import app.util.SingleLiveEvent
import driverlight.api.DriverLightApi
import org.koin.core.component.inject
import io.reactivex.Single

class MachineMapViewModel : MapViewModel() {
    val locationProvider: DriverLightApi by inject()
    private val machineCache: UserAccess by inject()
    val brinoRel: MachineFilters by inject()
    private var machines: List<MachineWithPosition> = emptyList()
    val selectedMachine = SingleLiveEvent<MachineWithPosition>()

    /**
     * The cache is replaced inside flatMap, which runs only when getMachines succeeds, so a failed
     * fetch leaves the previous list in place.
     */
    override fun fetchItems(latLng: Location?): Single<List<MapDrawableItem>> {
        return locationProvider.getMachines().flatMap {
            val filteredMachines = brinoRel.filterWithCoordinates(it)
            this.machines = filteredMachines
            Single.just(
                filteredMachines
                    .map { v -> v.toMapMarker() }
            )
        }
    }

    override fun setItems(mapDrawableItemsList: List<MapDrawableItem>) {
    }

    override fun showItem(mapDrawableItem: MapDrawableItem) {
        // Items whose tag is not a MachineWithPosition are ignored.
        val selectedMachine = (mapDrawableItem.tag as? MachineWithPosition) ?: return
        this.selectedMachine.setValue(selectedMachine)
    }

    override fun resetMapState() {
        super.resetMapState()
        // This is set after super.resetMapState(), so the placeholder replaces whatever the base
        // reset leaves in searchTextLiveData.
        searchTextLiveData.setValue(normalize("machine_regnumber_name_search_placeholder"))
    }

    override fun setLoading(loading: Boolean) {
    }

    override val allItems: List<MapDrawableItem> get() {
        // The list is recomputed on every read, and searchKeyword is matched only against machine
        // description and registration number.
        val machineList = machines.toMutableList()
        return brinoRel
            .filterByQuery(
                machineList,
                searchKeyword,
                listOf(MachineSearchField.machineDescription, MachineSearchField.registrationNumber)
            )
            .map { v -> v.toMapMarker() }
            .toMutableList()
    }

    override fun findItemByIndex(index: Int?): MapDrawableItem? {
        // The match is on machineId, not list position; with duplicate ids the last match wins,
        // and the result is null when nothing matches.
        return machines.findLast { v -> v.machineId == index }?.let {
            it.toMapMarker()
        }
    }

    /**
     * Every sensor with the same sensorId, on any machine, gets the new description in place;
     * publishOverlayContainer then runs once, after the loop.
     */
    fun updateSensorValue(sensor: SensorValue) {
        for (machine in machines) {
            for (machineSensor in machine.sensors) {
                if (machineSensor.sensorId == sensor.sensorId) {
                    machineSensor.description = sensor.description
                }
            }
        }

        publishOverlayContainer()
    }

    override fun onError(error: Throwable) {
    }
}
