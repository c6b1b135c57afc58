/*
 * Holds the state for a tool list screen. It loads tools from ToolApi, then filters, searches,
 * splits and sorts them, and pushes the result to the LiveData and SingleLiveEvent fields the UI
 * observes. The shared state is the in-memory `tools` list together with `filterState` and
 * `searchKeyword`. publishToolState rebuilds the visible lists from them after loads, filter or
 * search changes, successful assignment results, replaced tools and beacon matches. Network calls
 * run on the io scheduler and deliver on the main thread, each held in its own Disposable that is
 * disposed before a repeat call and in onCleared.
 */
package app.tools2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.error.ApiErrorCode
import app.access.UserAccess
import app.analytics.AnalyticsApi
import app.api.tool.ToolApi
import app.beacon2.BeaconItem
import app.beacon2.BeaconScanner
import app.beacon2.ScanDelegate
import app.device.Device
import app.fleet2.MenuItem2
import app.mapping.machineModelName
import app.mapping.toModuleName
import app.mapping.defaultDeviceModel
import app.mapping.toDeviceSnapshot
import app.mapping.updateAccuracyVisibility
import app.model3.MachineWithIds
import app.profile.fullName
import app.push.token.SettingsStorage
import app.tool.Tool
import app.tool.TelvoRo
import app.toolfilter.BeaconMatcher
import app.toolfilter.CalculateToolsResult
import app.toolfilter.ToolField
import app.toolfilter.ToolsFilter
import app.toolfilter.ToolFilterType
import app.toolfilter.ToolSorter
import app.toolfilter.ToolsCalculator
import app.toolfilter.ToolFilterDataContainer
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import tools.ToolDetailsInputDataContainer
import tools.ToolDetailsOutputDataContainer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ToolsViewModel : ViewModel(), KoinComponent, ScanDelegate {

    val toolRepository: ToolApi by inject()
    val userSettings: UserAccess by inject()
    val lowBatteryStore: SettingsStorage by inject()
    val beaconManager: BeaconScanner by inject()
    /**
     * Despite its name, this is the ToolSorter and is used only through sortByName in sortTools.
     */
    val toolsFilter: ToolSorter by inject()
    /**
     * Supplies status filtering (applyFilter), the beacon-enabled narrowing (filterBeaconEnabled)
     * and keyword search (searchTools) for publishToolState.
     */
    val toolsSearcher: ToolsFilter by inject()
    /**
     * Its calculate result is read only for selectedToolsList, which drives the assign, unassign
     * and selection-state paths.
     */
    val toolsAnalyzer: ToolsCalculator by inject()
    val beaconMatcher: BeaconMatcher by inject()
    private val eventLogger: AnalyticsApi by inject()

    val errorEvent: SingleLiveEvent<Throwable> = SingleLiveEvent<Throwable>()
    val promptEvent: SingleLiveEvent<Void> = SingleLiveEvent<Void>()
    val dismissEvent: SingleLiveEvent<Void> = SingleLiveEvent<Void>()
    val refreshEvent: SingleLiveEvent<Void> = SingleLiveEvent<Void>()
    val emptyStateEvent: SingleLiveEvent<Void> = SingleLiveEvent<Void>()
    val toolCountEvent: SingleLiveEvent<Int> = SingleLiveEvent<Int>()
    val allUnselectedState: MutableLiveData<ToolAssignmentDataContainer> = MutableLiveData<ToolAssignmentDataContainer>()
    val allSelectedState: MutableLiveData<ToolAssignmentDataContainer> = MutableLiveData<ToolAssignmentDataContainer>()
    val errorMessage: SingleLiveEvent<Throwable> = SingleLiveEvent<Throwable>()
    val toolSelectEvent: SingleLiveEvent<Tool> = SingleLiveEvent<Tool>()
    val toolDetailsEvent: SingleLiveEvent<ToolDetailsInputDataContainer> = SingleLiveEvent<ToolDetailsInputDataContainer>()
    val retryEvent: SingleLiveEvent<Void> = SingleLiveEvent<Void>()
    val jaldaLorEvent: SingleLiveEvent<ToolFilterDataContainer> = SingleLiveEvent<ToolFilterDataContainer>()
    val toolListState: MutableLiveData<ToolsListDataContainer> = MutableLiveData<ToolsListDataContainer>()
    val loadingState: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val assigningState: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val unassigningState: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    /**
     * The setter is private, so callers cannot swap this LiveData object, but they can still set
     * its value; publishToolState and publishFilterEvent read it on every call.
     */
    var filterState: MutableLiveData<ToolFilterDataContainer> = MutableLiveData<ToolFilterDataContainer>()
        private set
    val editModeState: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val mixedSelectionState: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val emptyListState: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val searchVisibilityState: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    private val toolDetailsNavigation: SingleLiveEvent<Device> = SingleLiveEvent<Device>()
    private var loadDisposable: Disposable? = null
    private var assignmentDisposable: Disposable? = null
    private var unassignmentDisposable: Disposable? = null
    /**
     * The last loaded list and the only source publishToolState filters from. It is replaced
     * wholesale by applyLoadedTools and replaceTool, while assignment results mutate its Tool
     * objects in place.
     */
    private var tools: List<Tool> = emptyList()
    /**
     * Kept after search() so later publishes triggered by loads, beacon matches or assignments
     * keep applying the same keyword.
     */
    private var searchKeyword: String = ""
    /**
     * Both flags are set back to true only by resetInitialFlags, so the first-pass branches in
     * handleScanState and emitInitialRefresh run once per reset.
     */
    private var isFirstLoad: Boolean = true
    private var isScanning: Boolean = false
    private var isInitialRefresh: Boolean = true

    private fun loadTools() {
        // Disposing the previous load first means only the newest response reaches
        // applyLoadedTools. Its doFinally may set loadingState false just before the new
        // doOnSubscribe sets it true again.
        loadDisposable?.dispose()
        loadDisposable =
            toolRepository.listLocations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe({ loadingState.value = true })
                .doFinally({ loadingState.value = false })
                .subscribe(
                    { this@ToolsViewModel.applyLoadedTools(it) },
                    { this@ToolsViewModel.postLoadError(it) }
                )
    }

    /**
     * Clears the active flag on every loaded tool, then recomputes the selection LiveData from the
     * calculator.
     */
    private fun resetSelection() {
        applySelection(tools, false)
        updateSelectionState()
    }

    private fun startBeaconScan() {
        // The delegate is added before the region call, so onBeaconsScanned is registered before
        // any scan results arrive.
        beaconManager.addDelegate(this@ToolsViewModel)
        beaconManager.removeRegion("54656C6C-6951-2069-4265-61636f6E5451", null, null)
    }

    private fun applySelection(
        list: List<Tool>,
        z: Boolean
    ) {
        for (a in list) {
            a.active = z
        }
    }

    /**
     * Fires refreshEvent only on the first call after construction or resetInitialFlags; later
     * calls just keep the flag false.
     */
    private fun emitInitialRefresh() {
        if (isInitialRefresh) {
            refreshEvent.clearValue()
        }
        isInitialRefresh = false
    }

    private fun sortTools(
        list: List<Tool>
    ): List<Tool> = toolsFilter.sortByName(list)

    private fun startBeaconMonitoring() {
        // Stores the preference before adding the region, so the stored flag is already true when
        // monitoring begins.
        lowBatteryStore.setShouldStartBeaconsMonitoring(true)
        beaconManager.addRegion("54656C6C-6951-2069-4265-61636f6E5451", null, null)
    }

    fun setFilter(
        a: ToolFilterDataContainer
    ) {
        filterState.setValue(a)
        // Re-publishes from the cached list without a network call, and clears the selection
        // first.
        reloadAndPublish()
    }

    fun onBeaconStop() {
        stopBeaconScan()
    }

    fun onBeaconStateChanged() {
        // Nothing happens on devices without Bluetooth LE. With LE but Bluetooth off, only the
        // one-time refresh event may fire.
        if (isBeaconScanning()) {
            if (isBeaconReady()) {
                handleScanState()
            } else {
                emitInitialRefresh()
            }
        }
    }

    fun assignSelectedTools() {
        val selected: List<Tool> =
            analyzeTools(tools).selectedToolsList
        assignTools(selected)
    }

    fun publishFilterEvent() {
        val a: ToolFilterDataContainer? = filterState.getValue()
        // Falls back to operational with low battery off when no filter has been set.
        // publishToolState instead falls back to the all type.
        val fallbackFilterType: ToolFilterType? =
            a?.jaldaLorType
        val e2: ToolFilterType = fallbackFilterType ?: ToolFilterType.operational
        val a1: ToolFilterDataContainer? = filterState.getValue()
        val fallbackLowBattery: Boolean? =
            a1?.isLowBatteryFilterEnabled
        val z: Boolean = fallbackLowBattery ?: false
        jaldaLorEvent.setValue(ToolFilterDataContainer(e2, z))
    }

    fun openToolDetails(
        tool: Tool
    ) {
        val resolvedDevice: Device? =
            tool.telvoRo?.toDeviceSnapshot()
        // When the tool has no telvoRo or it maps to null, neither the analytics event nor the
        // navigation happens.
        if (resolvedDevice != null) {
            trackHowToFixEvent()
            toolDetailsNavigation.setValue(resolvedDevice)
        }
    }

    private fun stopBeaconScan() {
        beaconManager.removeDelegate(this@ToolsViewModel)
        beaconManager.stopRanging("54656C6C-6951-2069-4265-61636f6E5451", null, null)
    }

    private fun collectToolIds(
        list: List<Tool>
    ): List<Int> = list.map { it.toolId }

    override fun onBeaconsScanned(
        manager: BeaconScanner,
        list: List<BeaconItem>
    ) {
        // The matcher gets fresh copies of both lists, so it cannot change which tools `tools`
        // holds, although the Tool objects are shared. The list is re-published only when it
        // returns true.
        if (beaconMatcher.matchBeacons(tools.toMutableList(), list.toMutableList())) {
            publishToolState(false)
        }
    }

    val toolDetailsNavigationEvent: SingleLiveEvent<Device>
        get() = toolDetailsNavigation

    private fun unassignTools(
        list: List<Tool>
    ) {
        unassignmentDisposable?.dispose()
        // Sends the ids of the given tools through activateTools. On a true result
        // applyUnassignResult clears each tool locally; on false it posts an UNKNOWN_ERROR
        // ApiException.
        unassignmentDisposable =
            toolRepository.activateTools(collectToolIds(list))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe({ unassigningState.value = true })
                .doFinally({ unassigningState.value = false })
                .subscribe(
                    { this@ToolsViewModel.applyUnassignResult(it, list) },
                    { this@ToolsViewModel.postUnassignError(it) }
                )
    }

    private fun isBeaconScanning(): Boolean = beaconManager.hasBluetoothLe()

    private fun isBeaconReady(): Boolean = beaconManager.isBluetoothEnabled()

    /**
     * Reads the visible flag, not active. An empty list returns true, but updateSelectionState
     * only calls it with a non-empty list.
     */
    private fun isNoneSelected(
        list: List<Tool>
    ): Boolean {
        for (a in list) {
            if (a.visible) {
                return false
            }
        }
        return true
    }

    /**
     * Same scan as isNoneSelected with the test reversed. For example, with 3 tools of which 2 are
     * visible, both checks return false.
     */
    private fun isAllSelected(
        list: List<Tool>
    ): Boolean {
        for (a in list) {
            if (!a.visible) {
                return false
            }
        }
        return true
    }

    fun requestRetry() {
        retryEvent.clearValue()
    }

    private fun replaceTool(
        a: Tool
    ) {
        // Keeps the original order and swaps in the given tool wherever toolId matches. With no
        // match, the contents stay the same but a new list is still published.
        val collector: MutableList<Tool> = ArrayList<Tool>()
        for (a1 in tools) {
            if (a1.toolId == a.toolId) {
                collector.add(a)
            } else {
                collector.add(a1)
            }
        }
        tools = collector
        publishToolState(false)
    }

    /**
     * The toolbar's search button shows the search bar, or hides it when it is shown.
     */
    fun onSearchClick() {
        // A null value counts as hidden, so the first click shows the bar.
        searchVisibilityState.value = searchVisibilityState.value != true
    }

    fun enterEditMode() {
        editModeState.setValue(true)
    }

    private fun assignTool(
        a: Tool
    ) {
        // With no company id the tool is left untouched. The responsible user gets that id and the
        // session's full name, or an empty name without a session.
        val parsedCompanyId: Int? = userSettings.companyId?.toInt()
        if (parsedCompanyId != null) {
            a.visible = true
            val a2: MachineWithIds = MachineWithIds()
            a2.setId(parsedCompanyId)
            val resolvedName: String = userSettings.userSession?.fullName ?: ""
            a2.setName(resolvedName)
            a.responsibleUser = a2
        }
    }

    fun exitEditMode() {
        editModeState.setValue(false)
    }

    private fun reloadTools() {
        // The selection is cleared before the request, so it stays cleared even if the load then
        // fails.
        resetSelection()
        loadTools()
    }

    private fun assignTools(
        list: List<Tool>
    ) {
        assignmentDisposable?.dispose()
        // Sends the ids through deleteTools. A true result marks each tool visible with the
        // current user as responsible. A false result posts an UNKNOWN_ERROR ApiException rather
        // than the error path.
        assignmentDisposable =
            toolRepository.deleteTools(collectToolIds(list))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe({ assigningState.value = true })
                .doFinally({ assigningState.value = false })
                .subscribe(
                    { this@ToolsViewModel.handleAssignResult(it, list) },
                    { this@ToolsViewModel.postError(it) }
                )
    }

    fun unassignSelectedTools() {
        val selected: List<Tool> =
            analyzeTools(tools).selectedToolsList
        unassignTools(selected)
    }

    fun showEmptyState() {
        emptyStateEvent.clearValue()
    }

    fun resetFilters() {
        emptyListState.setValue(true)
        // Sets the operational type with low battery off, then reloads from the network instead of
        // just re-publishing.
        filterState.setValue(ToolFilterDataContainer(ToolFilterType.operational, false))
        reloadTools()
    }

    fun dismiss() {
        dismissEvent.clearValue()
    }

    /**
     * The model name comes from TelvoRo.DEFAULT, not the tool being opened. It falls back to an
     * empty string when no name is found.
     */
    private fun trackHowToFixEvent() {
        val resolvedName: String? =
            TelvoRo.DEFAULT.defaultDeviceModel().machineModelName
        val deviceModel: String = resolvedName ?: ""
        val resolvedModuleName: String =
            MenuItem2.myTools.toModuleName()
        val series: DeviceLowBatteryArgs =
            DeviceLowBatteryArgs(deviceModel, resolvedModuleName)
        // The event carries the model name under FenviLinComUnitType and the myTools module name
        // under FenviLinModule.
        eventLogger.logUserClick("FenviLinHowToFix", series)
    }

    /**
     * A HashMap whose two entries are filled in init, so each instance already holds both keys
     * when passed to logUserClick.
     */
    class DeviceLowBatteryArgs(
        x: String,
        y: String
    ) : HashMap<String, String>() {
        init {
            put("FenviLinComUnitType", x)
            put("FenviLinModule", y)
        }
    }

    private fun postError(
        e1: Throwable
    ) {
        errorEvent.setValue(e1)
    }

    private fun handleAssignResult(
        z: Boolean,
        list: List<Tool>
    ) {
        if (z) {
            for (a in list) {
                assignTool(a)
            }
            // The selection is reset before publishing, so the refreshed list is built with no
            // tool active.
            resetSelection()
            publishToolState(false)
        } else {
            errorEvent.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    private fun analyzeTools(
        list: List<Tool>
    ): CalculateToolsResult = toolsAnalyzer.calculate(list)

    private fun handleScanState() {
        // Once beginScanning has set isScanning, each Bluetooth-ready state change registers the
        // delegate and region again, and the first-load prompt is skipped.
        if (isScanning) {
            startBeaconScan()
            startBeaconMonitoring()
            return
        }
        if (isFirstLoad) {
            // The prompt shows at most once across sessions because the stored flag is cleared
            // right after. Later first loads fire emptyStateEvent instead.
            if (lowBatteryStore.shouldShowMyToolsLocationUsageMessage()) {
                promptEvent.clearValue()
                lowBatteryStore.setShouldShowMyToolsLocationUsageMessage(false)
            } else {
                emptyStateEvent.clearValue()
            }
        }
        isFirstLoad = false
    }

    private fun updateSelectionState() {
        val e3: List<Tool> =
            analyzeTools(tools).selectedToolsList
        // Four outcomes. An empty selection sets emptyListState. If none are visible,
        // allUnselectedState gets the count; if all are, allSelectedState does; otherwise
        // mixedSelectionState is set. For example, 3 selected with 0 visible gives
        // allUnselectedState(true, 3).
        if (e3.size > 0) {
            if (isNoneSelected(e3)) {
                allUnselectedState.value =
                    ToolAssignmentDataContainer(true, e3.size)
            } else {
                if (isAllSelected(e3)) {
                    allSelectedState.value =
                        ToolAssignmentDataContainer(true, e3.size)
                } else {
                    mixedSelectionState.setValue(true)
                }
            }
        } else {
            emptyListState.setValue(true)
        }
    }

    private fun searchTools(
        list: List<Tool>,
        str: String
    ): List<Tool> {
        // Searches only these five fields; the order of results is left to the searcher and is
        // re-sorted later by name.
        return toolsSearcher.searchTools(
            list,
            str,
            listOf(
                ToolField.toolDescription,
                ToolField.category,
                ToolField.responsibleUserName,
                ToolField.homeLocation,
                ToolField.beaconMinor
            )
        )
    }

    private fun filterByStatus(
        list: List<Tool>,
        e2: ToolFilterType,
        z: Boolean
    ): List<Tool> {
        val filteredByStatus: List<Tool> =
            toolsSearcher.applyFilter(list, e2)
        if (z) {
            // The low battery flag narrows the list further to beacon-enabled tools after the
            // status filter.
            return toolsSearcher.filterBeaconEnabled(filteredByStatus)
        }
        return filteredByStatus
    }

    private fun publishToolState(
        z: Boolean
    ) {
        val all: List<Tool> = tools
        val a: ToolFilterDataContainer? = filterState.getValue()
        val fallbackFilterType: ToolFilterType? =
            a?.jaldaLorType
        val f2: ToolFilterType = fallbackFilterType ?: ToolFilterType.all
        val a2: ToolFilterDataContainer? = filterState.getValue()
        val fallbackLowBattery: Boolean? =
            a2?.isLowBatteryFilterEnabled
        val flag: Boolean = fallbackLowBattery ?: false
        // Status filter first, then keyword search. The searched list is then split into
        // assignedToMe and notAssignedToMe groups, and each group is filtered by the low battery
        // flag again and sorted by name.
        val filteredByStatus: List<Tool> = filterByStatus(all, f2, flag)
        val d: List<Tool> = searchTools(filteredByStatus, searchKeyword)
        val a3: ToolFilterDataContainer? = filterState.getValue()
        val fallbackLowBattery2: Boolean? =
            a3?.isLowBatteryFilterEnabled
        val z3: Boolean = fallbackLowBattery2 ?: false
        val v1: List<Tool> =
            sortTools(filterByStatus(d, ToolFilterType.assignedToMe, z3))
        val a4: ToolFilterDataContainer? = filterState.getValue()
        val fallbackLowBattery3: Boolean? =
            a4?.isLowBatteryFilterEnabled
        val z2: Boolean = fallbackLowBattery3 ?: false
        val e2: List<Tool> =
            sortTools(filterByStatus(d, ToolFilterType.notAssignedToMe, z2))
        toolListState.setValue(ToolsListDataContainer(v1, e2, z))
        // The count is the sum of both groups. For example, if 3 tools land in assignedToMe and 1
        // in notAssignedToMe, the event carries 4.
        toolCountEvent.setValue(v1.size + e2.size)
    }

    private fun reloadAndPublish() {
        resetSelection()
        // Passes true into ToolsListDataContainer, as search does; loads, beacon matches, replaced
        // tools and assignment results pass false.
        publishToolState(true)
    }

    fun updateSelectionCounts() {
        updateSelectionState()
    }

    fun beginScanning() {
        // Setting the flag first makes later Bluetooth-ready state changes in handleScanState
        // register scanning again instead of showing the first-load prompt.
        isScanning = true
        startBeaconScan()
        startBeaconMonitoring()
    }

    private fun postLoadError(
        e1: Throwable
    ) {
        errorEvent.setValue(e1)
    }

    fun resetInitialFlags() {
        isFirstLoad = true
        isInitialRefresh = true
    }

    fun applyFilter(
        a: ToolFilterDataContainer?
    ) {
        // A null filter is ignored, unlike setFilter, which always stores its argument.
        if (a != null) {
            filterState.setValue(a)
            reloadAndPublish()
        }
    }

    fun retry() {
        reloadTools()
    }

    private fun applyLoadedTools(
        list: List<Tool>
    ) {
        // Each tool's accuracy visibility is set from the company id before it is stored and
        // published.
        val accessTypeId: Int? = userSettings.companyId
        for (a in list) {
            a.updateAccuracyVisibility(accessTypeId)
        }
        tools = list
        publishToolState(false)
    }

    fun search(
        str: String
    ) {
        searchKeyword = str
        resetSelection()
        publishToolState(true)
    }

    private fun postUnassignError(
        e1: Throwable
    ) {
        errorEvent.setValue(e1)
    }

    private fun applyUnassignResult(
        z: Boolean,
        list: List<Tool>
    ) {
        if (z) {
            // Marks each tool not visible and drops its responsible user, mirroring assignTool.
            for (a in list) {
                clearToolState(a)
            }
            resetSelection()
            publishToolState(false)
        } else {
            errorEvent.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    fun requestToolDetails(
        tool: Tool
    ) {
        // Only the tool id and the myTools menu item come from this screen; the other arguments
        // are fixed.
        val inputDataContainer: ToolDetailsInputDataContainer =
            ToolDetailsInputDataContainer(
                tool.toolId,
                null,
                true,
                false,
                MenuItem2.myTools
            )
        toolDetailsEvent.setValue(inputDataContainer)
    }

    private fun clearToolState(
        a: Tool
    ) {
        a.visible = false
        a.responsibleUser = null
    }

    fun selectTool(
        tool: Tool
    ) {
        toolSelectEvent.setValue(tool)
    }

    fun handleToolDetailsResult(
        output: ToolDetailsOutputDataContainer
    ) {
        // An update or deletion triggers a full network reload. An assignment-state-only change
        // swaps the returned tool in locally; with none of the three flags set, nothing happens.
        if (output.isToolUpdated || output.isToolDeleted) {
            reloadTools()
        } else {
            if (output.isToolAssignmentStateUpdated) {
                replaceTool(output.tool)
            }
        }
    }

    fun onToolUpdated(
        tool: Tool
    ) {
        reloadTools()
    }

    fun refreshAll() {
        reloadTools()
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing all three subscriptions stops pending results from writing to LiveData after
        // the ViewModel is cleared.
        loadDisposable?.dispose()
        assignmentDisposable?.dispose()
        unassignmentDisposable?.dispose()
    }
}
