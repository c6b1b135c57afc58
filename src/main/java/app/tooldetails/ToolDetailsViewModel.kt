/*
 * Drives a tool details screen. It loads a tool, hands its values to a ToolDetailPresenter it
 * owns, and receives the presenter's callbacks through the NodeVisitor overrides. The presenter
 * holds the user's edits, and hasUnsavedChanges compares them field by field against currentTool
 * to raise a dirty flag. A save runs checkAndAssign, then addToolImage uploads the photos, then
 * updateToolOnServer sends the update, then onUnassignResult handles the reply. Assign and
 * unassign switch on tool.visible, and every Rx request keeps its own Disposable that onCleared
 * releases. applyArguments has to run before openToolDetails, because loading reads the ids it
 * stores.
 */
package app.tooldetails

import android.location.Location
import app.access.UserAccess
import app.api.tool.ToolApi
import app.device.Device
import app.files.FileListComparator
import app.files.FileUploader
import app.fleet2.FileInfo
import app.fleet2.MenuItem2
import app.fleet2.NoteType
import app.fleet2.ObjectType
import app.fleet2.OperationalState
import app.i18n.normalize
import app.machines3.ParcelableImageItem
import app.machines3.TripAssignmentList
import app.mapping.machineModelName
import app.mapping.toFileEntities
import app.mapping.toFileItems
import app.mapping.toModuleName
import app.mapping.defaultDeviceModel
import app.mapping.hasValidCoordinates
import app.mapping.isSameDrameVo
import app.mapping.toDeviceSnapshot
import app.mapping.toToolMarker
import app.mapping.updateAccuracyVisibility
import app.model3.MachineWithIds
import app.photo.ImagePicker
import app.tool.Category
import app.tool.HomeLocation
import app.tool.Link
import app.tool.Tool
import app.tool.TelvoRo
import app.tools.home.ToolHomeLocationsInputDataContainer
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import tabledetails2.TableDetailsViewModel
import api.error.ApiErrorCode
import app.analytics.AnalyticsApi
import location.LocationProvider
import tools.NodeVisitor
import tools.ToolDetailPresenter
import tools.ToolDetailsInputDataContainer
import toollink.ToolLinkDetailsAction
import toollink.ToolLinkDetailsInputDataContainer
import toollink.ToolLinkResultDataContainer
import ui.ToolUsersListInputDataContainer
import io.reactivex.disposables.Disposable
import org.koin.core.component.inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Uses LiveData fields inherited from TableDetailsViewModel (onStart, loading, emptyVisible,
 * toastMessage, errorEvents and others). It implements NodeVisitor so that the presenter, built
 * below with `this`, can report user actions back here.
 */
class ToolDetailsViewModel : TableDetailsViewModel(), NodeVisitor {
    private val coreService: ToolApi by inject()
    private val userService: UserAccess by inject()
    /**
     * Its only use is in hasUnsavedChanges, where it compares the tool's files with the
     * presenter's photos.
     */
    private val permissionService: FileListComparator by inject()
    /**
     * Uploads photos ahead of a tool update. checkAndAssign and onCleared cancel its work with
     * cancelAll.
     */
    private val toolRepository: FileUploader by inject()
    private val locationService: LocationProvider by inject()
    private val logService: AnalyticsApi by inject()

    /**
     * Set from the arguments. When false, the save label, the action labels and most picker events
     * are suppressed, and the flag is also passed to updateFromTool.
     */
    private var isEditable = false
    /**
     * openToolDetails uses this id only when savedToolId is null. It is resolved to a tool through
     * loadToolById.
     */
    private var savedMachineId: Int? = null
    private var savedToolId: Int? = null
    /**
     * Set to true only inside the success callback of assignWithConfirm. From then on, both assign
     * and unassign results fire toolUnassignEvent instead of toolAssignEvent.
     */
    private var isAssignPending = false
    /**
     * Comes from shouldUpdateToolPosition. While it is true, every tool load shows the address
     * loading state and fires saveRequestEvent.
     */
    private var hasPendingRefresh = false
    /**
     * There is one handle per kind of request. Every method that fills a handle, except
     * startLocationWatch, first disposes the one it replaces, so a repeated call drops the earlier
     * request of the same kind.
     */
    private var loadToolDisposable: Disposable? = null
    private var linkDisposable: Disposable? = null
    private var telvoRoDisposable: Disposable? = null
    private var assignDisposable: Disposable? = null
    private var assignToolDisposable: Disposable? = null
    private var unassignDisposable: Disposable? = null
    private var locationDisposable: Disposable? = null
    private var locationWatchDisposable: Disposable? = null
    private var toolIdDisposable: Disposable? = null
    /**
     * Prefix of the upload tag built in addToolImage.
     */
    private val logTag = "MyTools_UpdateTool_TelvoRo"
    /**
     * Turned into a module name for the analytics properties in showLowBatteryHowTo.
     */
    private var toolSource = MenuItem2.myTools

    /**
     * One-shot events for the screen. In this class the Void? events are fired through clearValue
     * and the others through setValue.
     */
    val toolEvent = SingleLiveEvent<Tool>()
    val toolUnassignEvent = SingleLiveEvent<Tool>()
    val toolAssignEvent = SingleLiveEvent<Tool>()
    val telvoRoEvent = SingleLiveEvent<Tool>()
    val unknownErrorEvent = SingleLiveEvent<Void?>()
    val toolErrorEvent = SingleLiveEvent<Void?>()
    val saveEvent = SingleLiveEvent<Void?>()
    val telvoRoEvent2 = SingleLiveEvent<TripAssignmentList?>()
    val linkEvent = SingleLiveEvent<Category?>()
    val representerEvent = SingleLiveEvent<ToolHomeLocationsInputDataContainer>()
    val statusEvent = SingleLiveEvent<ToolUsersListInputDataContainer>()
    val drameVoEvent = SingleLiveEvent<ToolLinkDetailsInputDataContainer>()
    val assignFailEvent = SingleLiveEvent<Void?>()
    val assignSuccessEvent = SingleLiveEvent<Void?>()
    val messageEvent = SingleLiveEvent<String?>()
    val refreshEvent3 = SingleLiveEvent<Void?>()
    val saveRequestEvent = SingleLiveEvent<Void?>()
    val urlEvent = SingleLiveEvent<String>()
    val imageEvent = SingleLiveEvent<Device>()

    /**
     * An empty Tool until a load completes. It is the baseline for unsaved-change checks and the
     * tool that assign, link and location updates act on.
     */
    private var currentTool: Tool = Tool()
    /**
     * Holds the edited values and builds the detail items. It is given `this`, so it calls the
     * visit methods below.
     */
    private val toolRepresenter = ToolDetailPresenter(this)

    /**
     * Fires assignSuccessEvent when the presenter differs from the loaded tool, and
     * assignFailEvent otherwise.
     */
    fun onMachineCheck() {
        if (this.hasUnsavedChanges()) this.assignSuccessEvent.clearValue()
        else assignFailEvent.clearValue()
    }

    /**
     * Reached only through reloadTelvoRo. coreService.getTool returns a TelvoRo here, and
     * onTelvoRoSet attaches it to currentTool. onStart stays true while the request runs.
     */
    private fun loadTelvoRoById(itemId: Int) {
        this.loadToolDisposable?.dispose()
        val toolService = coreService.getTool(itemId)
        this.loadToolDisposable = toolService
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onStart.setValue(true) }
            .doFinally { onStart.setValue(false) }
            .subscribe(
                { tool: TelvoRo -> this.onTelvoRoSet(tool) },
                { t: Throwable -> this.postLoadError(t) })
    }

    /**
     * With unsaved edits it only emits a warning text and leaves the assignment unchanged. For
     * example, a visible tool gets "tool_unassign_with_changes". Without edits it switches the
     * assignment straight away.
     */
    override fun loadExpenses() {
        this.buttonVisible.clearValue()
        val tool = this.currentTool
        if (this.hasUnsavedChanges()) {
            val message = if (tool.visible) normalize("tool_unassign_with_changes")
            else normalize("tool_assign_with_changes")
            this.messageEvent.setValue(message)
        } else {
            this.assignOrUnassign(tool)
        }
    }

    /**
     * Validates and saves the presenter's edits first. toolUnassignEvent carries the tool only
     * after the server reports success.
     */
    override fun onRefresh() {
        val e = this.currentTool
        this.checkAndAssign(e) { toolUnassignEvent.setValue(e) }
    }

    /**
     * Normalises nulls before comparing: strings become "", ids become -1, location types become
     * unspecified and coordinates become 0.0. So a null name and an empty description count as
     * equal. It returns true at the first field that differs.
     */
    private fun hasUnsavedChanges(): Boolean {
        val tool = this.currentTool ?: return false
        if ((tool.manufacturer ?: "") != (toolRepresenter.manufacturer ?: "")) return true
        if ((tool.model ?: "") != (toolRepresenter.model ?: "")) return true
        if ((tool.name ?: "") != (toolRepresenter.description ?: "")) return true
        if ((tool.category?.key ?: "") != (toolRepresenter.category?.key ?: "")) return true
        if (tool.operationalStatus != toolRepresenter.operationalStatus) return true
        val reason1 = tool.lastOperationalStatusUpdateReason
        val reason2 = toolRepresenter.operationalReason

        // The reason counts only while the presenter status is outOfOrder. With both statuses
        // operational, a reason that differs but is left over is ignored.
        if (toolRepresenter.operationalStatus == OperationalState.outOfOrder && (reason1 ?: "") != (reason2 ?: "")) {
            return true
        }

        // Users are compared by id only, so another object with the same id is not a change.
        if ((tool.responsibleUser?.id ?: -1) != (toolRepresenter.responsibleUser?.id
                ?: -1)) return true
        // A home location is identified by its type together with its id. A change in either one
        // makes the tool dirty.
        val locType = tool.homeLocation?.type ?: ObjectType.unspecified
        val objId = tool.homeLocation?.homeLocationId ?: -1
        val todType = toolRepresenter.homeLocation?.type ?: ObjectType.unspecified
        val todObjId = toolRepresenter.homeLocation?.homeLocationId ?: -1
        if (locType != todType || objId != todObjId) return true
        // Position is compared exactly on latitude, longitude and accuracy, so a change of
        // accuracy alone also counts.
        val lat1 = tool.position?.latitude ?: 0.0
        val lon1 = tool.position?.longitude ?: 0.0
        val acc1 = tool.position?.accuracy ?: 0.0
        val lat2 = toolRepresenter.getAddressLocation()?.latitude ?: 0.0
        val lon2 = toolRepresenter.getAddressLocation()?.longitude ?: 0.0
        val acc2 = toolRepresenter.getAddressLocation()?.accuracy ?: 0.0
        if (lat1 != lat2 || lon1 != lon2 || acc1 != acc2) return true
        // The stored files are mapped to the same item type the presenter holds before they are
        // compared.
        val mapped = FileInfo.FileMapper.toFileItems(tool.files)
        if (this.permissionService.hasChangedItems(mapped, toolRepresenter.photos)) return true
        if (this.areLinksDifferent(tool.links, toolRepresenter.getToolLinks())) return true
        return false
    }

    /**
     * Sets the title, clears the option items and resets the section flags on every call, before
     * deciding whether to load. A tool id takes priority. The other id goes through loadToolById,
     * which first fetches the unit and then loads its tool.
     */
    fun openToolDetails() {
        this.optionChecked.setValue(normalize("tool_details"))
        this.optionItems.setValue(null)
        initToolActions()
        val toolId = savedToolId
        // A picker pops back to a new view of the details: the tool already loaded stays, with what was picked.
        if (toolId != null && toolId == currentTool.toolId) return
        if (toolId != null) {
            this.loadTelvoRo(toolId)
        } else {
            val machineId = savedMachineId
            if (machineId != null) {
                this.loadToolById(machineId)
            }
        }
    }

    fun watchLocation() {
        this.startLocationWatch()
    }

    /**
     * Unlike loadExpenses, this does not check for unsaved edits before switching the assignment.
     */
    fun reassignCurrentTool() {
        this.assignOrUnassign(this.currentTool)
    }

    /**
     * Each picker result follows the same pattern: bind it to the presenter, then recompute the
     * dirty flag so the screen reflects the new value.
     */
    fun setToolBrand(category: Category?) {
        this.toolRepresenter.bindCategory(category)
        this.refreshUnsavedState()
    }

    fun resumeRepresenter() {
        this.toolRepresenter.onStop()
    }

    /**
     * Handles the reply to updateToolOnServer. On success it runs the optional callback. On
     * failure it posts a generic UNKNOWN_ERROR ApiException instead of a server error.
     */
    private fun onUnassignResult(success: Boolean, callback: (() -> Unit)?) {
        if (success) {
            callback?.invoke()
        } else {
            emptyVisible.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    /**
     * Fetches the full Tool by id and passes it to onToolLoaded. Failures are posted to
     * emptyVisible.
     */
    private fun loadTelvoRo(toolId: Int) {
        this.telvoRoDisposable?.dispose()
        val toolService = coreService.getToolInfo(toolId)
        this.telvoRoDisposable = toolService
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onStart.setValue(true) }
            .doFinally { onStart.setValue(false) }
            .subscribe(
                { tool: Tool -> this.onToolLoaded(tool) },
                { t: Throwable -> this.postUnknownError(t) })
    }

    /**
     * The order matters. The company-based accuracy visibility is applied before the tool is
     * stored and listed. The dirty flag is recomputed only after the presenter has been updated
     * from the new tool.
     */
    private fun onToolLoaded(tool: Tool) {
        tool.updateAccuracyVisibility(this.userService.companyId)
        this.currentTool = tool
        emitSaveAction()
        updateActionLabels()
        updateDetailsList()
        refreshUnsavedState()
        // Runs after every load, not just the first one, for as long as the argument flag stays
        // set.
        if (hasPendingRefresh) {
            toolRepresenter.showAddressLoading()
            saveRequestEvent.clearValue()
        }
    }

    /**
     * Saves the edits and then switches the assignment. It also sets isAssignPending, which
     * changes which result event fires.
     */
    fun reassignTool() {
        this.assignWithConfirm(this.currentTool)
    }

    /**
     * Subscribes to the renewed subject before requesting a location, so the subscription is
     * already in place when the request produces one. A location is sent to the server, and a
     * failure only refreshes the address.
     */
    fun startLocationWatch() {
        val locationSingle = locationService.renewLocationSubject()
        locationWatchDisposable = locationSingle
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { location: Location -> this.onLocationReceived(location) },
                { t: Throwable -> this.onLocationFailure(t) })
        this.locationService.requestLocation()
    }

    /**
     * The error is not reported. Only the address display is refreshed.
     */
    fun onLocationFailure(error: Throwable) {
        this.toolRepresenter.refreshAddress()
    }

    /**
     * The dirty flag is published through showLoading.
     */
    private fun refreshUnsavedState() {
        this.showLoading.setValue(this.hasUnsavedChanges())
    }

    /**
     * Sends the single tool id in a list, with loading true for the duration. On success,
     * onUserAssignResult makes the current user responsible and marks the tool visible.
     */
    private fun assignTool(tool: Tool) {
        this.assignDisposable?.dispose()
        val ids = listOf(tool.toolId)
        val toolService = coreService.deleteTools(ids)
        this.assignDisposable = toolService
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.setValue(true) }
            .doFinally { loading.setValue(false) }
            .subscribe(
                { success: Boolean -> this.onUserAssignResult(success, tool) },
                { t: Throwable -> this.postAssignError(t) })
    }

    /**
     * The counterpart of assignTool. On success, onToolUnassigned clears the responsible user and
     * sets visible to false on the same Tool object.
     */
    private fun unassignTool(tool: Tool) {
        this.unassignDisposable?.dispose()
        val ids = listOf(tool.toolId)
        val toolService = coreService.activateTools(ids)
        this.unassignDisposable = toolService
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.setValue(true) }
            .doFinally { loading.setValue(false) }
            .subscribe(
                { success: Boolean -> this.onToolUnassigned(success, tool) },
                { t: Throwable -> this.postUnlinkError(t) })
    }

    fun hideProgressBar() {
        this.toolRepresenter.refreshAddress()
    }

    override fun visitRoot(representer: ToolDetailPresenter) {
        this.refreshUnsavedState()
    }

    /**
     * Shows the presenter's delete loading state while the request runs. On success it emits
     * toolEvent with the tool, and a false reply becomes UNKNOWN_ERROR.
     */
    private fun linkTool(tool: Tool) {
        this.linkDisposable?.dispose()
        val toolService = coreService.deleteTool(tool.toolId)
        this.linkDisposable = toolService
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { this.toolRepresenter.showDeleteLoading() }
            .doFinally { this.toolRepresenter.hideDeleteLoading() }
            .subscribe(
                { success: Boolean -> this.onToolSelected(success, tool) },
                { t: Throwable -> this.postLinkFailure(t) })
    }

    fun confirmLinkTool() {
        this.buttonVisible.clearValue()
        this.linkTool(this.currentTool)
    }

    fun cancelRepresenterOp() {
        this.toolRepresenter.onStart()
    }

    fun refreshOperationalStatus() {
        this.toolRepresenter.refreshOperationalStatus()
    }

    /**
     * A null argument container leaves both ids null, both flags false and the source at myTools,
     * so openToolDetails then loads nothing.
     */
    fun applyArguments(args: ToolDetailsInputDataContainer?) {
        this.savedToolId = args?.toolId
        this.savedMachineId = args?.telvoRoId
        this.hasPendingRefresh = args?.shouldUpdateToolPosition ?: false
        this.isEditable = args?.isEditable ?: false
        this.toolSource = args?.moduleType ?: MenuItem2.myTools
    }

    /**
     * Cancels any upload in progress and the previous update request before validating. A save
     * requires a category whose key is not the empty string and a home location with a type. An
     * outOfOrder status also needs a non-empty reason, so a null reason becomes "" and fires
     * saveEvent. If the category is valid but the location is missing, toolErrorEvent fires. If
     * the category fails the check, unknownErrorEvent fires.
     */
    private fun checkAndAssign(tool: Tool, onSuccess: () -> Unit) {
        this.toolRepository.cancelAll()
        this.assignToolDisposable?.dispose()
        val category = this.toolRepresenter.category
        val status = this.toolRepresenter.operationalStatus
        val outOfOrderReason = this.toolRepresenter.operationalReason ?: ""
        val homeLocation = this.toolRepresenter.homeLocation
        val locationType = homeLocation?.type
        if (category != null && category.key?.length != 0 && homeLocation != null && locationType != null) {
            if (status != OperationalState.outOfOrder || outOfOrderReason.isNotEmpty()) {
                this.addToolImage(
                    tool,
                    category.key ?: "",
                    status,
                    outOfOrderReason,
                    locationType,
                    homeLocation.homeLocationId,
                    onSuccess
                )
            } else {
                this.saveEvent.clearValue()
            }
        } else {
            if (category != null && category.key?.length != 0) this.toolErrorEvent.clearValue()
            else this.unknownErrorEvent.clearValue()
        }
    }

    /**
     * After a successful save, the assignment is switched using the same Tool instance.
     */
    private fun assignWithConfirm(tool: Tool) {
        this.checkAndAssign(tool) {
            isAssignPending = true
            this.assignOrUnassign(tool)
        }
    }

    /**
     * A failed location update is not reported. Only the address display is refreshed.
     */
    private fun onRepresenterError(error: Throwable) {
        this.toolRepresenter.refreshAddress()
    }

    /**
     * Analytics properties with two fixed keys, sent with the how-to click event.
     */
    private class DeviceLowBatteryParams(
        modelName: String, moduleName: String,
    ) : HashMap<String, String>(
        mapOf(
            "FenviLinComUnitType" to modelName,
            "FenviLinModule" to moduleName
        )
    )

    /**
     * Second step of loadToolById. It takes the tool id from the fetched unit, and a unit with no
     * tool loads nothing.
     */
    private fun onTelvoRoUpdated(tool: TelvoRo) {
        val id = tool.tool?.toolId
        if (id != null) this.loadTelvoRo(id)
    }

    /**
     * visible marks a tool as assigned. The assign results set it to true, so true leads to an
     * unassign and false to an assign.
     */
    private fun assignOrUnassign(tool: Tool) {
        if (tool.visible) this.unassignTool(tool)
        else this.assignTool(tool)
    }

    /**
     * The model name comes from TelvoRo.DEFAULT, not from the tapped unit. Empty strings stand in
     * for names that cannot be resolved.
     */
    private fun showLowBatteryHowTo() {
        val type = TelvoRo.DEFAULT.defaultDeviceModel().machineModelName ?: ""
        val module = this.toolSource.toModuleName() ?: ""
        val props = DeviceLowBatteryParams(type, module)
        this.logService.logUserClick("FenviLinHowToFix", props)
    }

    /**
     * Only editable screens get the save action label, which is sent through navigateBack.
     */
    private fun emitSaveAction() {
        if (this.isEditable) {
            this.navigateBack.setValue(normalize("save"))
        }
    }

    /**
     * Every post*Error helper forwards the throwable unchanged to emptyVisible. The different
     * names only tell which request failed.
     */
    private fun postLinkError(t: Throwable) {
        this.emptyVisible.setValue(t)
    }

    private fun postLoadError(t: Throwable) {
        this.emptyVisible.setValue(t)
    }

    private fun postUpdateError(t: Throwable) {
        this.emptyVisible.setValue(t)
    }

    /**
     * Handles the reply to linkTool.
     */
    private fun onToolSelected(success: Boolean, tool: Tool) {
        if (success) {
            this.toolEvent.setValue(tool)
        } else {
            emptyVisible.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    /**
     * The last step of a save. The files are the already uploaded items, converted to entities.
     * locationId is sent as positionId and the responsible user id as carrierId, which may be
     * null. The handle is stored in assignToolDisposable, so the next checkAndAssign disposes it.
     */
    private fun updateToolOnServer(
        tool: Tool,
        manufacturer: String,
        model: String,
        description: String,
        category: String,
        status: OperationalState,
        statusReason: String,
        locationType: ObjectType,
        locationId: Int,
        userId: Int?,
        files: List<ParcelableImageItem>,
        links: List<Link>,
        onSuccess: (() -> Unit)?
    ) {
        val toolService = coreService.updateTool(
            toolId = tool.toolId,
            manufacturer = manufacturer,
            model = model,
            name = description,
            categoryKey = category,
            operationalStatus = status,
            operationalStatusUpdateReason = statusReason,
            homeLocationType = locationType,
            positionId = locationId,
            carrierId = userId,
            filesList = FileInfo.FileMapper.toFileEntities(files),
            toolLinks = links,
        )
        this.assignToolDisposable = toolService
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { hideLoading.setValue(true) }
            .doFinally { hideLoading.setValue(false) }
            .subscribe(
                { res: Boolean -> this.onUnassignResult(res, onSuccess) },
                { t: Throwable -> this.postUpdateError(t) })
    }

    /**
     * Two-step load. getTool returns a unit, and onTelvoRoUpdated then loads that unit's tool
     * through loadTelvoRo.
     */
    private fun loadToolById(toolId: Int) {
        this.toolIdDisposable?.dispose()
        val toolService = coreService.getTool(toolId)
        this.toolIdDisposable = toolService
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onStart.setValue(true) }
            .doFinally { onStart.setValue(false) }
            .subscribe(
                { telvoRo: TelvoRo -> this.onTelvoRoUpdated(telvoRo) },
                { t: Throwable -> this.postLinkError(t) })
    }

    /**
     * Refreshes the unit attached to the current tool. It does nothing while the tool has no unit.
     */
    fun reloadTelvoRo() {
        val telvoRoId = this.currentTool.telvoRo?.telvoRoId
        if (telvoRoId != null) {
            this.loadTelvoRoById(telvoRoId)
        }
    }

    /**
     * Uses whatever tool is current when the fix arrives. The Float accuracy is widened to Double.
     */
    fun onLocationReceived(location: Location) {
        this.updateLocation(
            this.currentTool,
            location.latitude,
            location.longitude,
            location.accuracy.toDouble()
        )
    }

    private fun updateLocation(
        tool: Tool,
        latitude: Double,
        longitude: Double,
        accuracy: Double,
    ) {
        // Disposing first means only the newest location update can reach applyLocationResult.
        this.locationDisposable?.dispose()
        val toolService =
            coreService.updateLocation(tool.toolId, latitude, longitude, accuracy.toDouble())
        this.locationDisposable = toolService
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result: Boolean -> this.applyLocationResult(result, tool, latitude, longitude, accuracy) },
                { t: Throwable -> this.onRepresenterError(t) })
    }

    fun setToolUser(user: MachineWithIds?) {
        this.toolRepresenter.bindResponsibleUser(user)
        this.refreshUnsavedState()
    }

    fun setToolModel(homeLocation: HomeLocation?) {
        this.toolRepresenter.bindHomeLocation(homeLocation)
        this.refreshUnsavedState()
    }

    fun setDrameVoResult(drameVoResultData: ToolLinkResultDataContainer) {
        this.toolRepresenter.onDrameVoResult(drameVoResultData)
    }

    fun setImagePicker(imagePickerManager: ImagePicker) {
        this.toolRepresenter.setImagePickerManager(imagePickerManager)
    }

    private fun postUnknownError(t: Throwable) {
        this.emptyVisible.setValue(t)
    }

    /**
     * The address is refreshed whatever the result. On success the position is updated in place
     * through safe calls, so a tool with a null position keeps none, and the marker and item list
     * are rebuilt from the tool anyway.
     */
    private fun applyLocationResult(
        success: Boolean,
        tool: Tool,
        latitude: Double,
        longitude: Double,
        accuracy: Double,
    ) {
        this.toolRepresenter.refreshAddress()
        if (success) {
            tool.position?.latitude = latitude
            tool.position?.longitude = longitude
            tool.position?.accuracy = accuracy
            this.toolRepresenter.bindMapLocation(tool.toToolMarker())
            this.toastMessage.setValue(this.toolRepresenter.buildItems())
        }
    }

    /**
     * Order matters. The lists must have the same size and match pairwise by isSameDrameVo, so [A,
     * B] against [B, A] counts as different, and two empty lists count as equal.
     */
    private fun areLinksDifferent(
        tableLinks: List<Link>,
        toolLinks: List<Link>,
    ): Boolean {
        if (tableLinks.size != toolLinks.size) return true
        for ((index, _) in toolLinks.withIndex()) {
            val link1 = toolLinks[index]
            val link2 = tableLinks[index]
            if (!link1.isSameDrameVo(link2)) return true
        }
        return false
    }

    /**
     * Only the delete section depends on a permission, canAdministerTools. Organisation is always
     * hidden and the other sections are always shown.
     */
    fun initToolActions() {
        this.toolRepresenter.showDeleteSection = this.userService.canAdministerTools()
        this.toolRepresenter.showOperational = true
        this.toolRepresenter.showDeviceInfo = true
        this.toolRepresenter.showOrganisation = false
        this.toolRepresenter.showHomeSection = true
        this.toolRepresenter.showReporting = true
    }

    /**
     * Opens the category picker with the current choice, but only in editable mode.
     */
    override fun visitWith(representer: ToolDetailPresenter) {
        if (isEditable) linkEvent.setValue(representer.category)
    }

    override fun visitExpression(representer: ToolDetailPresenter) {
        refreshUnsavedState()
    }

    /**
     * Forwards a link URL that the presenter asks to open.
     */
    override fun visitString(
        representer: ToolDetailPresenter,
        urlString: String,
    ) {
        this.urlEvent.setValue(urlString)
    }

    /**
     * Input for the user picker, sent only in editable mode: the current responsible user id, the
     * company id or -1 when the tool has no company, and a true flag.
     */
    override fun visitMethod(representer: ToolDetailPresenter) {
        if (isEditable) {
            statusEvent.setValue(
                ToolUsersListInputDataContainer(
                    representer.responsibleUser?.id,
                    currentTool.company?.companyId ?: -1,
                    true
                )
            )
        }
    }

    override fun visitBlock(representer: ToolDetailPresenter) {
        if (this.isEditable) {
            this.refreshEvent3.clearValue()
        }
    }

    override fun visitUnary(representer: ToolDetailPresenter) {
        refreshUnsavedState()
    }

    override fun visitZero(representer: ToolDetailPresenter) {
        refreshUnsavedState()
    }

    /**
     * Rebuilds the items into toastMessage. An outOfOrder status makes the presenter refresh its
     * status row, and any other status fires buttonVisible instead. The dirty flag is recomputed
     * last, after the presenter has changed.
     */
    override fun visitDeclaration(
        representer: ToolDetailPresenter,
        gpsLost: Boolean,
    ) {
        this.toastMessage.setValue(this.toolRepresenter.buildItems())
        if (toolRepresenter.operationalStatus == OperationalState.outOfOrder) {
            toolRepresenter.refreshOperationalStatus()
        } else {
            this.buttonVisible.clearValue()
        }
        refreshUnsavedState()
    }

    override fun visitWhile(representer: ToolDetailPresenter) {
        refreshUnsavedState()
    }

    /**
     * Input for the home location picker in editable mode. It uses the presenter's organisation
     * and current home location, not the ones of the loaded tool.
     */
    override fun visitBreak(representer: ToolDetailPresenter) {
        if (this.isEditable) {
            this.representerEvent.setValue(
                ToolHomeLocationsInputDataContainer(
                    representer.organisation?.companyId,
                    representer.homeLocation
                )
            )
        }
    }

    /**
     * Opens the link editor in add mode with no existing link.
     */
    override fun visitJump(representer: ToolDetailPresenter) {
        drameVoEvent.setValue(ToolLinkDetailsInputDataContainer(ToolLinkDetailsAction.add, null))
    }

    /**
     * Wraps the tapped file in a one-item list and marks it selected, for the image viewer.
     */
    override fun visitXml(
        representer: ToolDetailPresenter,
        fileItem: ParcelableImageItem,
    ) {
        val tripAssignmentList = TripAssignmentList()
        tripAssignmentList.items = listOf(fileItem)
        tripAssignmentList.selectedItem = fileItem
        this.telvoRoEvent2.setValue(tripAssignmentList)
    }

    /**
     * The analytics click is logged before the device snapshot event is fired.
     */
    override fun visitIf(representer: ToolDetailPresenter, telvoRo: TelvoRo) {
        showLowBatteryHowTo()
        imageEvent.setValue(telvoRo.toDeviceSnapshot())
    }

    override fun visitNew(representer: ToolDetailPresenter) {
        // Nothing to do for this callback.
    }

    private fun postUnlinkError(t: Throwable) {
        this.emptyVisible.setValue(t)
    }

    /**
     * If no current user is available, the tool is left unchanged but the result event still
     * fires.
     */
    private fun onUserAssignResult(
        success: Boolean,
        tool: Tool,
    ) {
        if (success) {
            val user = this.userService.getUser()
            if (user != null) {
                tool.responsibleUser = user
                tool.visible = true
            }
            if (this.isAssignPending) this.toolUnassignEvent.setValue(tool)
            else toolAssignEvent.setValue(tool)
        } else {
            emptyVisible.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    /**
     * Changes the same Tool object that is stored in currentTool, so later dirty checks compare
     * against the unassigned state.
     */
    private fun onToolUnassigned(
        success: Boolean,
        tool: Tool,
    ) {
        if (success) {
            tool.responsibleUser = null
            tool.visible = false
            if (this.isAssignPending) this.toolUnassignEvent.setValue(tool)
            else toolAssignEvent.setValue(tool)
        } else {
            emptyVisible.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    private fun postAssignError(t: Throwable) {
        this.emptyVisible.setValue(t)
    }

    /**
     * The reason is passed only for outOfOrder tools and is "" otherwise. A map marker is built
     * only when the coordinates are valid, and a null status becomes unspecified. The resulting
     * items go to errorEvents.
     */
    private fun updateDetailsList() {
        val tool = this.currentTool ?: return
        val reason = if (tool.operationalStatus == OperationalState.outOfOrder)
            tool.lastOperationalStatusUpdateReason ?: "" else ""
        val marker = if (tool.hasValidCoordinates()) tool.toToolMarker() else null
        val items = toolRepresenter.updateFromTool(
            tool.links,
            tool.positionReportedBy,
            tool.lastCommunicationDate,
            tool.telvoRo,
            tool.company,
            tool.manufacturer,
            tool.model,
            tool.name,
            tool.category,
            tool.responsibleUser,
            tool.operationalStatus ?: OperationalState.unspecified,
            reason,
            tool.homeLocation,
            marker,
            FileInfo.FileMapper.toFileItems(tool.files),
            this.isEditable
        )
        this.errorEvents.setValue(items)
    }

    /**
     * Rebuilds the item list into errorEvents, then recomputes the dirty flag.
     */
    override fun visitZone(representer: ToolDetailPresenter) {
        this.errorEvents.setValue(this.toolRepresenter.buildItems())
        refreshUnsavedState()
    }

    /**
     * Opens the link editor in edit mode on the tapped link.
     */
    override fun visitKey(
        representer: ToolDetailPresenter,
        drameVo: Link,
    ) {
        drameVoEvent.setValue(ToolLinkDetailsInputDataContainer(ToolLinkDetailsAction.edit, drameVo))
    }

    /**
     * Each upload callback toggles hideLoading around the upload, drops null items from the
     * success list and posts an error on failure.
     */
    private fun addToolImage(
        tool: Tool,
        category: String,
        status: OperationalState,
        statusReason: String,
        locationType: ObjectType,
        locationId: Int,
        onSuccess: (() -> Unit)?,
    ) {
        // These presenter values are captured before the upload starts, so edits made during the
        // upload do not change what gets sent.
        val manufacturer = toolRepresenter.manufacturer ?: ""
        val model = toolRepresenter.model ?: ""
        val description = toolRepresenter.description ?: ""
        val userId = toolRepresenter.responsibleUser?.id
        val photos = toolRepresenter.photos
        val links = toolRepresenter.getToolLinks()
        // The tag is logTag plus "_" plus the tool unit id, for example
        // "MyTools_UpdateTool_TelvoRo_42". Without a unit it ends in "_".
        this.toolRepository.upload(NoteType.machineImage,
            "${logTag}_${tool.telvoRo?.telvoRoId ?: ""}",
            photos,
            { this.hideLoading.setValue(true) },
            { this.hideLoading.setValue(false) }, { files: List<ParcelableImageItem?> ->
                updateToolOnServer(
                    tool = tool,
                    manufacturer = manufacturer,
                    model = model,
                    description = description,
                    category = category,
                    status = status,
                    statusReason = statusReason,
                    locationType = locationType,
                    locationId = locationId,
                    userId = userId,
                    files = files.filterNotNull(),
                    links = links,
                    onSuccess = onSuccess,
                )
            }) { t2: Throwable -> this.postUpdateError(t2) }
    }

    /**
     * Only in editable mode. A visible tool puts "unassign_tool" on progressVisible, and otherwise
     * "assign_tool" goes to optionItems.
     */
    private fun updateActionLabels() {
        if (isEditable) if (currentTool.visible) this.progressVisible.setValue(
            normalize("unassign_tool")
        ) else this.optionItems.setValue(normalize("assign_tool"))
    }

    /**
     * Attaches the fetched unit to currentTool and binds its battery. It then rebuilds the items
     * and fires telvoRoEvent with the updated tool.
     */
    private fun onTelvoRoSet(tool: TelvoRo) {
        currentTool.telvoRo = tool
        toolRepresenter.bindBattery(tool)
        this.toastMessage.setValue(this.toolRepresenter.buildItems())
        telvoRoEvent.setValue(currentTool)
    }

    /**
     * Cancels uploads and disposes every request handle, so no subscriber calls back into a
     * cleared view model.
     */
    override fun onCleared() {
        super.onCleared()
        this.toolRepository.cancelAll()
        this.assignToolDisposable?.dispose()
        this.assignDisposable?.dispose()
        this.unassignDisposable?.dispose()
        this.telvoRoDisposable?.dispose()
        this.loadToolDisposable?.dispose()
        this.linkDisposable?.dispose()
        this.locationDisposable?.dispose()
        this.locationWatchDisposable?.dispose()
        this.toolIdDisposable?.dispose()
    }

    private fun postLinkFailure(t: Throwable) {
        this.emptyVisible.setValue(t)
    }
}
