/*
 * Supplies the machine map with items and publishes filtered machine lists through LiveData
 * events. fetchItems asks the API for machines, sending coordinates only while location is
 * enabled. It stores the machines that have coordinates as allItems' source, and the status-false
 * filtered list as the published list. The filter setters and disableLocation republish items, and
 * filterLiveData reports whether any narrowing is active. Publishing follows a call order:
 * requestLoad marks a load, setLoading(true) starts it, setItems publishes while it runs, and
 * onError or clearPendingLoad end it.
 */
package driver.machines.map

import android.location.Location
import androidx.lifecycle.MutableLiveData
import app.fleet2.MachineWithPosition
import app.i18n.normalize
import app.machines3.TripAssignmentList
import app.machines4.MachineFilter
import app.machines4.MachineFilters
import app.machines4.MachineSearchField
import app.map.MapDrawableItem
import app.mapoverlay2.MapViewModel
import app.mapping.toMapMarker
import app.mapping.hasValidId
import app.repository.MachineApi
import app.util.SingleLiveEvent
import com.tortevio.vallevel.R
import org.koin.core.component.inject
import io.reactivex.Single

class MachinesMapViewModel : MapViewModel()
{
    val mapRepository by inject<MachineApi>()
    val brinoRelService by inject<MachineFilters>()

    /**
     * wasLoadRequested is set by requestLoad. loading turns true only when setLoading(true)
     * follows such a request, and it gates setItems and onError.
     */
    private var wasLoadRequested = false
    private var loading = false
    val loadingLiveData2 = SingleLiveEvent<Boolean>()

    val machinesLiveData = SingleLiveEvent<List<MachineWithPosition>>()
    val selectedMachineLiveData = SingleLiveEvent<MachineWithPosition>()

    val loadingStartedEvent2 = SingleLiveEvent<Void>()
    val loadingFailedEvent = SingleLiveEvent<Void>()
    val locationLiveData = SingleLiveEvent<TripAssignmentList>()

    val filterLiveData = MutableLiveData<Boolean>()
    private var allMachines: List<MachineWithPosition> = emptyList()
    private var visibleMachines: List<MachineWithPosition> = emptyList()
    private var activeFilter: MachineFilter = MachineFilter.all
    private var locationEnabled = true

    private fun refreshMachines()
    {
        clearSelectionState()
        // True when the filter is anything but all, or when location is switched off.
        filterLiveData.value = activeFilter != MachineFilter.all || !locationEnabled
        publishItems(isFitAllItems = true)
    }

    fun disableLocation()
    {
        // After republishing, location is requested again, and any fetch from then on sends null
        // coordinates.
        locationEnabled = false
        refreshMachines()
        requestLocation()
    }

    fun setDriverNotAssignedFilter()
    {
        activeFilter = MachineFilter.driverNotAssigned
        refreshMachines()
    }

    override fun fetchItems(location: Location?): Single<List<MapDrawableItem>>
    {
        return mapRepository.getHourlyMachines(
            if (locationEnabled) location?.latitude else null,
            if (locationEnabled) location?.longitude else null,
        ).flatMap { machines ->
            visibleMachines = applyFilters(machines, status = false)
            val withCoordinates = brinoRelService.filterWithCoordinates(machines)
            allMachines = withCoordinates
            Single.just(withCoordinates.map { it.toMapItem() })
        }
    }

    fun shouldShowDriverFilter() = false

    override fun showItem(mapDrawableItem: MapDrawableItem)
    {
        (mapDrawableItem.tag as? MachineWithPosition)?.let {
            selectedMachineLiveData.value = it
        }
    }

    override fun resetMapState()
    {
        super.resetMapState()
        // Location is enabled again here, but activeFilter is left unchanged.
        locationEnabled = true
        keywordLiveData.value = normalize("driver_light_available_vehicles")
        searchTextLiveData.value = normalize("machine_regnumber_name_search_placeholder")
    }

    override val allItems: List<MapDrawableItem> get()
    {
        // Recomputed on each read, so filter and keyword changes apply without a new fetch.
        return applyFilters(allMachines, status = true).map { it.toMapItem() }
    }

    override fun setLoading(isLoading: Boolean)
    {
        // While loading, each value is forwarded, though false does not clear loading. Otherwise
        // only true after requestLoad starts a cycle. setLoading(true) without a request is
        // ignored, and so is false while idle.
        if (loading) {
            loadingLiveData2.value = isLoading
        } else if (isLoading && wasLoadRequested && !loading) {
            wasLoadRequested = false
            loading = true
            loadingStartedEvent2.clearValue()
            loadingLiveData2.value = true
        }
    }

    override fun onError(error: Throwable)
    {
        // Only an error during a started load ends the cycle. Errors at other times are ignored
        // here.
        if (loading) {
            loading = false
            loadingFailedEvent.clearValue()
        }
    }

    override fun setItems(mapDrawableItemsList: List<MapDrawableItem>)
    {
        if (loading) {
            // Publishes visibleMachines from the last fetch, not the list passed in.
            machinesLiveData.value = visibleMachines
        }
    }

    override fun findItemByIndex(index: Int?): MapDrawableItem?
    {
        // Matches machineId against index. If ids repeat, the last match wins, and a null index or
        // no match gives null.
        return allMachines.lastOrNull { it.machineId == index }?.toMapItem()
    }

    fun setAllFilter()
    {
        activeFilter = MachineFilter.all
        refreshMachines()
    }

    fun setDriverAssignedFilter()
    {
        activeFilter = MachineFilter.driverAssigned
        refreshMachines()
    }

    fun requestLoad()
    {
        // Must come before setLoading(true), or that call does not start a load.
        wasLoadRequested = true
        requestLocation()
    }

    fun clearPendingLoad()
    {
        // Resets both flags, so setItems publishes nothing until the next requestLoad.
        wasLoadRequested = false
        loading = false
    }

    /**
     * Applied in order: status first, then activeFilter, then searchKeyword matched against
     * description and registration number.
     */
    private fun applyFilters(machines: List<MachineWithPosition>, status: Boolean): List<MachineWithPosition> {
        val byStatus = brinoRelService.filterByStatus(machines, status)
        val byFilter = brinoRelService.applyFilter(byStatus, activeFilter)
        val byKeyword = brinoRelService.filterByQuery(
            machinesList = byFilter,
            query = searchKeyword,
            filtersList = listOf(MachineSearchField.machineDescription, MachineSearchField.registrationNumber),
        )
        return byKeyword
    }

    private fun MachineWithPosition.toMapItem(): MapDrawableItem {
        // Machines with a valid id get the checked-in icon, and the others pass null to
        // toMapMarker.
        return toMapMarker(if (hasValidId()) R.drawable.icon_machine_checkedin_map else null)
    }
}
