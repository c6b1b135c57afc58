package app.map.overlay

import android.location.Location
import app.analytics.AnalyticsApi
import androidx.lifecycle.MutableLiveData
import app.access.UserAccess
import app.api.tool.ToolApi
import app.beacon2.BeaconItem
import app.beacon2.BeaconScanner
import app.beacon2.ScanDelegate
import app.device.Device
import app.fleet2.MenuItem2
import app.i18n.normalize
import app.map.MapDrawableItem
import app.mapoverlay2.MapViewModel
import app.mapping.adjustCoordinates
import app.mapping.defaultDeviceModel
import app.mapping.machineModelName
import app.mapping.toDeviceSnapshot
import app.mapping.toModuleName
import app.mapping.toToolMarker
import app.mapping.updateAccuracyVisibility
import app.tool.Tool
import app.tool.TelvoRo
import app.toolfilter.BeaconMatcher
import app.toolfilter.ToolField
import app.toolfilter.ToolsFilter
import app.toolfilter.ToolFilterType
import app.toolfilter.ToolFilterDataContainer
import app.util.SingleLiveEvent
import io.reactivex.Single
import org.koin.core.component.inject
import tools.ToolDetailsInputDataContainer
import tools.ToolDetailsOutputDataContainer

/**
 * Map view model for tools: it loads tools that have coordinates, shifts tools that share a
 * position, and keeps them in toolsList, which search, filters, lookup by id and beacon matching
 * all read from.
 */
class ToolsMapViewModel : MapViewModel(), ScanDelegate {

    val sessionProvider: ToolApi by inject()
    val cacheSettings: UserAccess by inject()

    val beaconManager: BeaconScanner by inject()
    val jaldaLor: ToolsFilter by inject()
    val beaconFilter: BeaconMatcher by inject()
    private val eventBus: AnalyticsApi by inject()

    val mapDrawableItems = SingleLiveEvent<ToolDetailsInputDataContainer?>()
    val filterState = MutableLiveData<ToolFilterDataContainer>()
    val beaconItems = SingleLiveEvent<Device>()
    val toolState = SingleLiveEvent<ToolFilterDataContainer?>()
    /**
     * Empty until the first successful fetchItems, then replaced as a whole by each later one.
     */
    private var toolsList: List<Tool> = listOf()

    /**
     * Filters the fetched tools down to those with coordinates and runs a pairwise duplicate
     * check, so the work grows with the square of the tool count. Marker creation happens only
     * after every tool has been checked.
     */
    override fun fetchItems(location: Location?): Single<List<MapDrawableItem>> {
        return sessionProvider
            .listLocations()
            .flatMap { tools ->

                val markers = jaldaLor.applyFilter(tools, ToolFilterType.coordinateAvailable)

                val companyId = cacheSettings.companyId

                // Despite the name this is a list of the tools already handled, in order; each new
                // tool is compared against every entry added before it.
                val duplicateCounterMap = mutableListOf<Tool>()

                markers.forEach { mContainer ->
                    mContainer.updateAccuracyVisibility(companyId)

                    // Tools sharing a position with an earlier tool get their coordinates adjusted.
                    var hasDuplicates = false
                    // A tool without a position yields two nulls here, so two position-less tools
                    // compare equal and the later one is treated as a duplicate.
                    val mArgLatitude = mContainer.position?.latitude
                    val mArgLongitude = mContainer.position?.longitude

                    for (item2 in duplicateCounterMap) {
                        val argLatitude = item2.position?.latitude
                        val argLongitude = item2.position?.longitude

                        // Only exact equality of both values counts. With A, B and C all at one
                        // point, A keeps its coordinates and B and C each match A and get
                        // adjusted.
                        if (argLatitude == mArgLatitude && argLongitude == mArgLongitude) {
                            hasDuplicates = true
                            break
                        }
                    }

                    if (hasDuplicates) {
                        mContainer.adjustCoordinates()
                    }
                    duplicateCounterMap.add(mContainer)
                }
                // Assigned inside flatMap, so the list changes only when the request succeeds; a
                // failed request leaves the previous list in place.
                toolsList = duplicateCounterMap

                // These markers ignore the search keyword and filter state; allItems applies
                // those.
                val drawableItems = toolsList.map { it.toToolMarker() }

                Single.just(drawableItems)
            }
    }

    override fun setItems(mapDrawableItemsList: List<MapDrawableItem>) {
        // do nothing
    }

    /**
     * Items whose tag is not a Tool are ignored and no details event is sent.
     */
    override fun showItem(mapDrawableItem: MapDrawableItem) {
        val tool = mapDrawableItem.tag as? Tool

        tool?.let {
            mapDrawableItems.value = ToolDetailsInputDataContainer(
                it.toolId,
                null,
                true,
                false,
                MenuItem2.myTools
            )
        }
    }

    /**
     * Calls the base reset first, then restores the default filter (operational, low battery off)
     * and the search placeholder text.
     */
    override fun resetMapState() {
        super.resetMapState()
        filterState.value = ToolFilterDataContainer(
            jaldaLorType = ToolFilterType.operational,
            isLowBatteryFilterEnabled = false
        )
        searchTextLiveData.value = normalize("tool_search_placeholder")
    }

    fun startListening() {
        registerBeaconListener()
    }

    fun stopListening() {
        unregisterBeaconListener()
    }

    override fun onError(error: Throwable) {
        // do nothing
    }

    override fun setLoading(loading: Boolean) {
        // do nothing
    }

    /**
     * Keyword search across the five fields runs first, then the filter type, then the optional
     * beacon filter, each narrowing the previous result.
     */
    override val allItems: List<MapDrawableItem>
        get() {
        var itemsMap = jaldaLor.searchTools(
            toolsList = toolsList, keyword = searchKeyword,
            filtersList = listOf(
                ToolField.toolDescription,
                ToolField.category,
                ToolField.responsibleUserName,
                ToolField.homeLocation,
                ToolField.beaconMinor
            )
        )

        // With no filter state yet this falls back to all, while resetMapState and updateToolState
        // default to operational.
        itemsMap = jaldaLor.applyFilter(
            itemsMap, filterState.value?.jaldaLorType ?: ToolFilterType.all
        )

        if (filterState.value?.isLowBatteryFilterEnabled == true) {
            itemsMap = jaldaLor.filterBeaconEnabled(itemsMap)
        }

        return itemsMap.map { it.toToolMarker() }
    }

    /**
     * When several tools share a toolId, the last one in the list wins. Returns null when the id
     * is not in the current list.
     */
    override fun findItemByIndex(toolId: Int?): MapDrawableItem? {
        val tool = toolsList.findLast { it.toolId == toolId }

        return if (tool != null) tool.toToolMarker() else null
    }

    /**
     * Registers this object as a scan delegate so onBeaconsScanned is called. The region string
     * matches the one passed in unregisterBeaconListener.
     */
    private fun registerBeaconListener() {
        beaconManager.addDelegate(this)
        beaconManager.removeRegion("54656C6C-6951-2069-4265-61636f6E5451", null, null)
    }

    private fun unregisterBeaconListener() {
        beaconManager.removeDelegate(this)
        beaconManager.stopRanging("54656C6C-6951-2069-4265-61636f6E5451", null, null)
    }

    /**
     * Passes copies of both lists to the matcher and redraws the overlay only when it reports a
     * match, not on every scan.
     */
    override fun onBeaconsScanned(manager: BeaconScanner, beaconItemsList: List<BeaconItem>) {
        val isMatchFound = beaconFilter.matchBeacons(toolsList.toMutableList(), beaconItemsList.toMutableList())

        if (isMatchFound) {
            publishOverlayContainer()
        }
    }

    /**
     * Copies the current filter, with operational and false as defaults, into a one-shot event.
     */
    fun updateToolState() {
        toolState.value = ToolFilterDataContainer(
            jaldaLorType = filterState.value?.jaldaLorType ?: ToolFilterType.operational,
            isLowBatteryFilterEnabled = filterState.value?.isLowBatteryFilterEnabled ?: false
        )
    }

    /**
     * A tool with no telvoRo, or one whose snapshot is null, emits nothing and logs no analytics.
     */
    fun selectTool(tool: Tool) {
        val beacon = tool.telvoRo?.toDeviceSnapshot()
        beacon?.let {
            // Log analytics event only for valid beacon.
            sendLowBatteryEvent()
            beaconItems.value = it
        }
    }

    private fun sendLowBatteryEvent() {
        // The model name comes from TelvoRo.DEFAULT, not the selected tool, and becomes an empty
        // string when it is null.
        val modelName = TelvoRo.DEFAULT.defaultDeviceModel().machineModelName ?: ""
        val moduleName = MenuItem2.myTools.toModuleName()
        val deviceBatteryMap = DeviceBatteryMap(modelName, moduleName)

        eventBus.logUserClick("FenviLinHowToFix", deviceBatteryMap)
    }

    fun refreshTools() {
        requestLocation()
    }

    /**
     * A null filter is ignored. Otherwise this behaves like setFilterState.
     */
    fun applyFilter(filter: ToolFilterDataContainer?) {
        filter?.also {
            filterState.value = it
            reloadTools()
        }
    }

    fun setFilterState(filter: ToolFilterDataContainer) {
        this.filterState.value = filter
        reloadTools()
    }

    /**
     * Clears the selection and republishes with fit-all. Unlike refreshTools, it makes no network
     * request.
     */
    private fun reloadTools() {
        clearSelectionState()
        publishItems(isFitAllItems = true)
    }

    fun onToolDetailsOutput(toolDetailsOutputDataContainer: ToolDetailsOutputDataContainer) {
        // Only the first true flag in this order is handled. A deletion clears the selection
        // instead of republishing the overlay. Every handled case refetches, and an output with no
        // flag set does nothing.
        when {
            toolDetailsOutputDataContainer.isToolDeleted -> {
                clearSelectionState()
                requestLocation()
            }

            toolDetailsOutputDataContainer.isToolAssignmentStateUpdated -> {
                publishOverlayContainer()
                requestLocation()
            }

            toolDetailsOutputDataContainer.isToolUpdated -> {
                publishOverlayContainer()
                requestLocation()
            }
        }
    }

    /**
     * Refetches the whole list through requestLocation instead of changing the given tool in
     * place.
     */
    fun onToolUpdated(tool: Tool) {
        requestLocation()
    }

    /**
     * A map holding the two analytics parameters built in sendLowBatteryEvent.
     */
    class DeviceBatteryMap(comUnitType: String, moduleName: String) :
        HashMap<String, String>() {
        init {
            this["FenviLinComUnitType"] = comUnitType
            this["FenviLinModule"] = moduleName
        }
    }
}
