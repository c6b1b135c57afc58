/*
 * Supplies machine markers and selection events to the shared map screen logic in MapViewModel.
 * fetchItems loads machines from the api and keeps those that pass filterWithCoordinates. It
 * caches them in machines and maps each one to a marker. allItems and findItemByIndex read only
 * that cache, so they return empty or null until a fetch has succeeded. Tapping a marker publishes
 * its machine once through selectedMachineEvent.
 */
package machinemap

import android.location.Location
import app.fleet2.MachineWithPosition
import app.i18n.normalize
import app.machines4.MachineFilters
import app.machines4.MachineSearchField
import app.map.MapDrawableItem
import app.mapoverlay2.MapViewModel
import app.mapping.toMapMarker
import app.repository.MachineApi
import app.util.SingleLiveEvent
import io.reactivex.Single
import org.koin.core.component.inject

class MachineMapController : MapViewModel() {
    val brinoRel: MachineFilters by inject()
    val locationService: MachineApi by inject()

    val selectedMachineEvent = SingleLiveEvent<MachineWithPosition>()

    private var machines: List<MachineWithPosition> = emptyList()

    override fun fetchItems(location: Location?): Single<List<MapDrawableItem>> {
        return locationService.drivers.flatMap { machines ->
            val filteredMachines = brinoRel.filterWithCoordinates(machines)
            // Each successful fetch replaces the whole cache, so search and lookup always work on
            // the latest filtered set.
            this.machines = filteredMachines
            val out: List<MapDrawableItem> = filteredMachines.map { machine ->
                machine.toMapMarker()
            }
            Single.just(out)
        }
    }

    /**
     * Items, loading state and errors from the base class are ignored here; the screen reacts only
     * to fetch results and selection events.
     */
    override fun setItems(mapDrawableItemsList: List<MapDrawableItem>) {
        // No-op
    }

    override fun setLoading(loading: Boolean) {
        // No-op
    }

    override fun onError(error: Throwable) {
        // No-op
    }

    override fun showItem(mapDrawableItem: MapDrawableItem) {
        (mapDrawableItem.tag as? MachineWithPosition)?.let {
            selectedMachineEvent.value = it
        }
    }

    override val allItems: List<MapDrawableItem> get() {
        // Filtering works on a copy of the cache, so a fetch that replaces machines meanwhile does
        // not alter this pass.
        val machines = machines.toList()
        val filteredMachines = brinoRel.filterByQuery(
            machines,
            searchKeyword,
            listOf(
                MachineSearchField.machineDescription,
                MachineSearchField.registrationNumber
            )
        )
        return filteredMachines.map { machine ->
            machine.toMapMarker()
        }
    }

    override fun findItemByIndex(index: Int?): MapDrawableItem? {
        // A null index gives null; if several cached machines share the id, the last one in the
        // list is used.
        val machine = index?.let { value ->
            machines.lastOrNull { it.machineId == value }
        }
        return machine?.let { it.toMapMarker() }
    }

    override fun resetMapState() {
        super.resetMapState()
        // After the base reset, the search field shows the localized placeholder again.
        searchTextLiveData.value = normalize("machine_regnumber_name_search_placeholder")
    }
}
