/*
 * Loads tool units from the tool API and keeps the latest list in memory. Each rebuild searches
 * that list, filters it by the selected setup tab, and splits it into beacon units sorted by
 * distance and label units sorted by tool name, then publishes them through LiveData. Beacon scan
 * callbacks attach beacons to the held units and trigger a rebuild. Taps on a unit become one-shot
 * events, depending on whether a pending replacement is set and on the unit's own state. A
 * replacement goes through updateStock, and on success it logs an analytics event.
 * setPendingReplacement should run before updateSetupState, because the tab set is chosen from the
 * pending unit.
 */
package tools.replacement

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.error.ApiErrorCode
import app.analytics.AnalyticsApi
import app.api.tool.ToolApi
import app.beacon2.BeaconItem
import app.beacon2.BeaconScanner
import app.beacon2.ScanDelegate
import app.fleet2.MenuItem2
import app.i18n.normalize
import app.mapping.isConfigured
import app.mapping.isNotConfigured
import app.paging.PagingTabItem
import app.tool.TelvoRo
import app.tools.FilterType
import app.tools.SearchField
import app.tools.SortType
import app.tools.ToolUnitFilter
import app.tools.ToolUnitSorter
import app.toolfilter.BeaconMatcher
import app.toolunits.ToolUnitsListData
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import tools.ToolDetailsInputDataContainer
import tools.ToolDetailsOutputDataContainer
import toolinstallation.ToolInstallationDataContainer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Implements ScanDelegate so it can register itself with the injected scanner. Dependencies
 * resolve lazily through Koin on first use.
 */
class ToolReplacementViewModel : ViewModel(), KoinComponent, ScanDelegate {
    private val replacementService: ToolApi by inject()
    private val beaconManager: BeaconScanner by inject()
    private val analyticsTracker: AnalyticsApi by inject()
    private val unitMapper: ToolUnitSorter by inject()
    private val unitFilter: ToolUnitFilter by inject()
    private val beaconDiffer: BeaconMatcher by inject()

    /**
     * Each disposable holds the one in-flight request of its kind. Starting a new request disposes
     * the previous one, and onCleared disposes both.
     */
    private var refreshDisposable: Disposable? = null
    private var replaceDisposable: Disposable? = null

    val resultCount = MutableLiveData<Int>()
    val replacementSelected = MutableLiveData<Boolean>()
    val setupSteps = MutableLiveData<List<PagingTabItem>>()
    /**
     * Read only by rebuildUnitLists. It stays null until the first search and is passed to
     * searchIxtaRa as is.
     */
    private val searchQuery = MutableLiveData<String>()

    val refreshEvent = SingleLiveEvent<Void>()
    val unitOpenEvent = SingleLiveEvent<TelvoRo>()
    val replacementRequestEvent = SingleLiveEvent<ToolInstallationDataContainer>()
    val unitRemoveEvent = SingleLiveEvent<TelvoRo>()
    val unitEditEvent = SingleLiveEvent<TelvoRo>()
    val installRequest = SingleLiveEvent<ToolDetailsInputDataContainer?>()

    val unitLists = MutableLiveData<ToolUnitsListData?>()
    val replacementActive = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    val errorEvent = SingleLiveEvent<Throwable?>()

    /**
     * While set, every unit tap produces a replacement request, and updateSetupState offers only
     * the pending tab.
     */
    private var pendingReplacement: TelvoRo? = null
    /**
     * The source for every rebuild and every beacon assignment. It is empty until the first fetch
     * succeeds.
     */
    private var currentUnits: List<TelvoRo> = emptyList()
    /**
     * Changed only by updateSetupState or onSetupStepSelected, and applied on the next rebuild.
     */
    private var setupState = FilterType.notConfigured

    fun reloadUnits() {
        fetchUnits(shouldScrollToTop = false)
    }

    /**
     * replaceUnit takes its arguments in the opposite order, current unit first.
     */
    fun replaceTelvoRo(replacementTelvoRo: TelvoRo, currentTelvoRo: TelvoRo) {
        replaceUnit(currentTelvoRo, replacementTelvoRo)
    }

    fun requestRemoveUnit(telvoRo: TelvoRo) {
        unitRemoveEvent.setValue(telvoRo)
    }

    fun showReplacementActive() {
        replacementActive.setValue(true)
    }

    fun hideReplacementActive() {
        replacementActive.setValue(false)
    }

    /**
     * With a pending unit, the tabs collapse to a single replacementPending tab. Without one,
     * there are two tabs and the filter resets to notConfigured, even if the configured tab was
     * showing. Both branches then refetch from the server.
     */
    fun updateSetupState() {
        if (pendingReplacement != null) {
            setupSteps.setValue(
                listOf<PagingTabItem>(
                    PagingTabItem(
                        "tool_replacement_pending_units".normalize(),
                        FilterType.replacementPending
                    )
                )
            )
            setupState = FilterType.replacementPending
        } else {
            setupSteps.setValue(
                listOf<PagingTabItem>(
                    PagingTabItem(
                        "units_to_setup".normalize(),
                        FilterType.notConfigured
                    ),
                    PagingTabItem("units_ready".normalize(), FilterType.configured)
                )
            )
            setupState = FilterType.notConfigured
        }
        fetchUnits(shouldScrollToTop = false)
    }

    fun rebuildLists() {
        rebuildUnitLists(false)
    }

    /**
     * index must lie within the current tab list or get throws. Nothing happens if the tabs are
     * unset or the tab object is not a FilterType. This only rebuilds locally and makes no network
     * call.
     */
    fun onSetupStepSelected(index: Int) {
        val list = setupSteps.value
        if (list != null) {
            val tab = list.get(index)
            val state = tab.anObject
            if (state is FilterType) {
                setupState = state
                rebuildUnitLists(shouldScrollToTop = false)
            }
        }
    }

    private fun replaceUnit(currentTelvoRo: TelvoRo, replacementTelvoRo: TelvoRo) {
        replaceDisposable?.dispose()
        // When the current unit has no tool, -1 is sent as the tool id. The loading flag is raised
        // on subscribe and cleared in doFinally.
        replaceDisposable = replacementService.updateStock(
            replacementTelvoRo.telvoRoId,
            currentTelvoRo.tool?.toolId ?: -1
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.setValue(true) }
            .doFinally { loading.setValue(false) }
            .subscribe(
                { isSuccess -> handleReplaceResult(isSuccess) },
                { error -> emitReplaceError(error) }
            )
    }

    private fun emitReplaceError(error: Throwable?) {
        errorEvent.setValue(error)
    }

    /**
     * A false result becomes a generic UNKNOWN_ERROR ApiException, so errorEvent observers get
     * refusals on the same path as transport failures.
     */
    private fun handleReplaceResult(success: Boolean) {
        if (success) {
            logReplaceEvent()
            refreshEvent.clearValue()
        } else {
            errorEvent.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    /**
     * A null selection flag is published as false.
     */
    fun setPendingReplacement(telvoRo: TelvoRo?, selected: Boolean?) {
        pendingReplacement = telvoRo
        replacementSelected.setValue(selected ?: false)
    }

    fun onTelvoRoChanged(telvoRo: TelvoRo) {
        fetchUnits(shouldScrollToTop = false)
    }

    /**
     * Disposing the previous subscription keeps an older response from overwriting the list after
     * a newer fetch has started. doFinally clears loading on success, error or dispose.
     */
    private fun fetchUnits(shouldScrollToTop: Boolean) {
        refreshDisposable?.dispose()
        refreshDisposable = replacementService.listTools()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.setValue(true) }
            .doFinally { loading.setValue(false) }
            .subscribe(
                { ixtaRaList -> applyUnits(ixtaRaList, shouldScrollToTop) },
                { error -> emitLoadError(error) }
            )
    }

    private fun emitLoadError(error: Throwable?) {
        errorEvent.setValue(error)
    }

    private fun applyUnits(ixtaRa: List<TelvoRo>, shouldScrollToTop: Boolean) {
        currentUnits = ixtaRa
        rebuildUnitLists(shouldScrollToTop)
    }

    fun startBeaconListening() {
        registerBeaconListener()
    }

    fun stopBeaconListening() {
        unregisterBeaconListener()
    }

    /**
     * Only a search change asks the view to scroll to top; every other rebuild passes false.
     */
    fun searchUnits2(searchKeyword: String) {
        searchQuery.setValue(searchKeyword)
        rebuildUnitLists(true)
    }

    /**
     * The pending replacement is checked first and overrides the tapped unit's own state. For
     * example, with pending A, tapping B emits a container holding (A, B). A configured unit
     * without a tool emits nothing.
     */
    fun onTelvoRoClicked(telvoRo: TelvoRo) {
        val pendingUnit = pendingReplacement
        if (pendingUnit != null) {
            replacementRequestEvent.setValue(ToolInstallationDataContainer(pendingUnit, telvoRo))
        } else if (telvoRo.replacement) {
            unitEditEvent.setValue(telvoRo)
        } else if (telvoRo.isNotConfigured()) {
            unitOpenEvent.setValue(telvoRo)
        } else if (telvoRo.isConfigured()) {
            val tool = telvoRo.tool
            if (tool != null) {
                installRequest.setValue(
                    ToolDetailsInputDataContainer(
                        tool.toolId,
                        null,
                        true,
                        false,
                        MenuItem2.toolInstallation
                    )
                )
            }
        }
    }

    /**
     * Any one of the three flags triggers a refetch; otherwise the output is ignored.
     */
    fun onOutputReceived(outputDataContainer: ToolDetailsOutputDataContainer) {
        if (outputDataContainer.isToolAssignmentStateUpdated ||
            outputDataContainer.isToolDeleted || outputDataContainer.isToolUpdated
        ) {
            fetchUnits(shouldScrollToTop = false)
        }
    }

    override fun onCleared() {
        super.onCleared()
        refreshDisposable?.dispose()
        replaceDisposable?.dispose()
    }

    /**
     * assignBeacons reports whether the units changed, and only then are the lists rebuilt.
     * toMutableList hands the matcher a copy of the scan list.
     */
    override fun onBeaconsScanned(scanner: BeaconScanner, beacons: List<BeaconItem>) {
        if (beaconDiffer.assignBeacons(currentUnits, beacons.toMutableList())) {
            rebuildUnitLists(shouldScrollToTop = false)
        }
    }

    /**
     * Both register and unregister pass the same region string to the scanner.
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
     * Searching runs over four fields, then the setup-state filter narrows the result, and the
     * beacon and label subsets are cut from that narrowed list.
     */
    private fun rebuildUnitLists(shouldScrollToTop: Boolean) {
        val searchFields = listOf<SearchField>(
            SearchField.beaconMajor,
            SearchField.beaconMinor,
            SearchField.labelSerialNumber,
            SearchField.toolDescription
        )
        val searched =
            unitFilter.searchIxtaRa(currentUnits, searchQuery.value, searchFields)
        val filtered = unitFilter.filterIxtaRa(searched, setupState)
        // Beacon
        val beaconItems = unitFilter.filterIxtaRa(filtered, FilterType.beacon)
        val beaconItemsSorted =
            unitMapper.sortIxtaRa(beaconItems, SortType.distance)
        // Label
        val labelItems = unitFilter.filterIxtaRa(filtered, FilterType.label)
        val labelItemsSorted =
            unitMapper.sortIxtaRa(labelItems, SortType.toolName)
        val data = ToolUnitsListData(
            beaconItemsSorted,
            labelItemsSorted,
            shouldScrollToTop
        )
        this.unitLists.setValue(data)

        // The count is the sum of both list sizes, so 3 beacon units and 5 label units give 8.
        resultCount.setValue(beaconItemsSorted.size + labelItemsSorted.size)
    }

    private fun logReplaceEvent() {
        analyticsTracker.logEvent("TelvoRoReplace", null)
    }

    /**
     * Resolves to KoinComponent's default implementation.
     */
    override fun getKoin(): Koin {
        return super<KoinComponent>.getKoin()
    }
}
