package tool.register

import app.analytics.AnalyticsApi
import api.error.ApiErrorCode
import app.api.tool.ToolApi
import app.fleet2.Company2
import app.fleet2.FileInfo
import app.fleet2.NoteType
import app.fleet2.ObjectType
import app.fleet2.OperationalState
import app.fleet2.TagType
import app.files.FileUploader
import app.i18n.normalize
import app.machines3.ParcelableImageItem
import app.machines3.TripAssignmentList
import app.mapping.toFileEntities
import app.photo.ImagePicker
import app.tool.Category
import app.tool.HomeLocation
import app.tool.Link
import app.tool.TelvoRo
import app.tools.home.ToolHomeLocationsInputDataContainer
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.inject
import organizations.OrganizationsInputDataContainer
import tabledetails2.TableDetailsViewModel
import toollink.ToolLinkDetailsAction
import toollink.ToolLinkDetailsInputDataContainer
import toollink.ToolLinkResultDataContainer
import tools.NodeVisitor
import tools.ToolDetailPresenter

class RegisterToolViewModel : TableDetailsViewModel(), NodeVisitor {

    /**
     * Set by restoreState or by a successful load. While it is null, loadExpenses does nothing and
     * publishTelvoRoList returns without publishing.
     */
    private var telvoRo: TelvoRo? = null
    /**
     * Used only by retryPendingLoad, and only when telvoRo is null, to fetch the unit from the
     * server.
     */
    private var telvoRoId: Int? = null

    /**
     * Holds the createTool subscription so that a repeated save and onCleared can dispose it.
     * loadDisposable does the same for the getTool request.
     */
    private var saveDisposable: Disposable? = null
    private var loadDisposable: Disposable? = null

    private val telvoRoApi by inject<ToolApi>()
    private val imageService by inject<FileUploader>()
    private val analytics by inject<AnalyticsApi>()

    internal val telvoRoResult = SingleLiveEvent<TelvoRo>()
    internal val saveCompleteEvent = SingleLiveEvent<Void>()
    internal val saveFailedEvent = SingleLiveEvent<Void>()
    internal val fileItemLiveData = SingleLiveEvent<TripAssignmentList>()
    internal val representerLiveData = SingleLiveEvent<Category>()

    val warningLiveData = SingleLiveEvent<ToolHomeLocationsInputDataContainer>()
    val createEventLiveData = SingleLiveEvent<OrganizationsInputDataContainer>()
    val navigationLiveData = SingleLiveEvent<ToolLinkDetailsInputDataContainer?>()
    val drameVoUrl = SingleLiveEvent<String>()

    /**
     * The presenter receives this view model as its NodeVisitor, so user actions in the presenter
     * come back through the visit methods below. It also holds the edited form values that the
     * save path reads.
     */
    private var representerHelper = ToolDetailPresenter(this)
    /**
     * Prefix of the upload tag. For a unit with telvoRoId 42, uploadImage passes
     * MyTools_RegisterTool_TelvoRo_42.
     */
    private val telvoRoTag = "MyTools_RegisterTool_TelvoRo"

    /**
     * For example, ToolUnitInstallParams("drill", "Beacon") holds ToolCategory=drill and
     * TelvoRoType=Beacon.
     */
    class ToolUnitInstallParams(categoryKey: String, unitType: String) : HashMap<String, String>() {
        /**
         * Both entries are put at construction, so every instance is sent to analytics with these
         * two keys.
         */
        init {
            put("ToolCategory", categoryKey)
            put("TelvoRoType", unitType)
        }
    }

    /**
     * Publishes the known tool unit, or loads it by id if only the id is known.
     * */
    private fun retryPendingLoad() {
        // A unit already held in memory is published without a network call. The id is used only
        // when no unit is held, and nothing happens if both are null.
        if (telvoRo != null) {
            publishTelvoRoList()
        } else telvoRoId?.let { loadTelvoRo(it) }
    }

    /**
     * Loads the tool unit from the server and publishes it.
     *
     * @param telvoRoId  the unique id of the telvoRo
     * */
    private fun loadTelvoRo(telvoRoId: Int) {
        // Any earlier load is disposed first so that only the latest request can reach
        // setTelvoRo. Without this, a slower earlier response could arrive last and overwrite the
        // newer tool unit.
        val disposable = loadDisposable
        disposable?.dispose()
        // Results are observed on the main thread because setTelvoRo and postLoadError set
        // LiveData values directly. doFinally clears onStart on success, on error and on disposal.
        loadDisposable = telvoRoApi
            .getTool(telvoRoId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onStart.setValue(true) }
            .doFinally { onStart.setValue(false) }
            .subscribe(
                { setTelvoRo(it) },
                { postLoadError(it) }
            )
    }


    private fun sendInstallEvent(telvoRo: TelvoRo, category: Category) {
        val analyticsCategory = category.key
        // Maps the tag type to its analytics label. For example, a beacon saved in category drill
        // logs TelvoRoInstall with ToolCategory=drill and TelvoRoType=Beacon.
        val unitType = when (telvoRo.type) {
            TagType.unknown -> "Unknown"
            TagType.beacon -> "Beacon"
            TagType.label -> "Label"
        }

        analytics.logEvent("TelvoRoInstall", ToolUnitInstallParams(analyticsCategory, unitType))
    }

    /**
     * Save failures are reported through the inherited emptyVisible event, the same one
     * postLoadError uses.
     */
    private fun postSaveError(throwable: Throwable) {
        emptyVisible.setValue(throwable)
    }

    private fun handleInstallResult(success: Boolean, telvoRo: TelvoRo, category: Category) {
        // A false result from createTool is not a thrown error. It is turned into an ApiException
        // with UNKNOWN_ERROR so that it reaches the same error path. Analytics is logged and
        // telvoRoResult fires only on success.
        if (success) {
            sendInstallEvent(telvoRo, category)
            telvoRoResult.setValue(telvoRo)
        } else postSaveError(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
    }

    private fun postLoadError(throwable: Throwable){
        emptyVisible.setValue(throwable)
    }

    /**
     * Stores the given tool unit and publishes it to the representer.
     * */
    private fun setTelvoRo(telvoRo: TelvoRo) {
        // This overwrites any restored unit, so a later startRegistration publishes this one
        // without reloading.
        this.telvoRo = telvoRo
        publishTelvoRoList()
    }

    private fun publishTelvoRoList() {
        val telvoRo = telvoRo ?: return
        // Builds the form for a fresh registration. Only the unit and its company come from the
        // server; every other field is a blank or null default, with status operational and
        // editing allowed.
        val items = representerHelper
            .updateFromTool(
                links = listOf(),
                reportedBy = null,
                lastCommunication = null,
                device = telvoRo,
                company = telvoRo.company,
                manufacturer = "",
                model = "",
                description = "",
                responsibleUser = null,
                status = OperationalState.operational,
                message = "",
                category = null,
                homeLocation = null,
                contactLocation = null,
                files = emptyList(),
                isEditable = true
            )
        // The built items are delivered to the view through the inherited errorEvents event.
        errorEvents.setValue(items)
    }

    private fun uploadImage(
        telvoRo: TelvoRo,
        category: Category,
        objectType: ObjectType,
        homeLocationId: Int
    ) {
        // These values are read before the upload starts. The completion lambda captures them, so
        // createTelvoRo receives what was shown when the save began.
        val companyId = representerHelper.organisation?.companyId
        val manufacturer = representerHelper.manufacturer ?: ""
        val model = representerHelper.model ?: ""
        val description = representerHelper.description ?: ""
        val attachments = representerHelper.photos
        val toolLinks = representerHelper.getToolLinks()
        // The upload callbacks are, in order: start, finish, success with the uploaded items, and
        // failure. Null entries are dropped before createTelvoRo, so only non-null file items are
        // sent.
        imageService.upload(
            NoteType.machineImage,
            "${telvoRoTag}_${telvoRo.telvoRoId}",
            attachments,
            { loading.setValue(true) },
            { loading.setValue(false) },
            { resultFileItemsList ->
                createTelvoRo(telvoRo, companyId, manufacturer, model, description, category,
                    objectType, homeLocationId, resultFileItemsList.filterNotNull(), toolLinks)
            },
            { postSaveError(it) }
        )
    }

    private fun createTelvoRo(
        telvoRo: TelvoRo,
        companyId: Int?,
        manufacturer: String,
        model: String,
        description: String,
        category: Category,
        objectType: ObjectType,
        homeLocationId: Int,
        resultFileItemsList: List<ParcelableImageItem>,
        toolLinks: List<Link>
    ) {
        // Stored so that a new save through saveTelvoRo, or onCleared, disposes it. loading is
        // toggled around this request as well as around the upload.
        saveDisposable = telvoRoApi
            .createTool(
                telvoRo.telvoRoId,
                companyId,
                manufacturer,
                model,
                description,
                category.key,
                objectType,
                homeLocationId,
                FileInfo.toFileEntities(resultFileItemsList),
                toolLinks
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.setValue(true) }
            .doFinally { loading.setValue(false) }
            .subscribe(
                { success ->
                    handleInstallResult(success, telvoRo, category)
                },
                { postSaveError(it) }
            )
    }

    private fun saveTelvoRo(telvoRo: TelvoRo) {
        // Any running upload and create request are stopped first, so two quick saves do not leave
        // two requests in flight.
        imageService.cancelAll()
        saveDisposable?.dispose()

        val category = representerHelper.category
        val homeLocation = representerHelper.homeLocation

        // A missing category or an empty category key ends the save before any upload. In that
        // case saveCompleteEvent is cleared rather than fired.
        if (category == null || category.key.isEmpty()) {
            saveCompleteEvent.clearValue()
            return
        }

        // The home location must have a type, because createTool needs an ObjectType. Otherwise
        // saveFailedEvent is cleared and nothing is sent.
        val objectType = homeLocation?.type
        if (homeLocation == null || objectType == null) {
            saveFailedEvent.clearValue()
            return
        }

        uploadImage(telvoRo, category, objectType, homeLocation.homeLocationId)
    }

    fun undoEdit() {
        representerHelper.onStart()
    }

    fun redoEdit() {
        representerHelper.onStop()
    }

    /**
     * Sets the screen title strings and resets which sections the presenter shows. It then
     * publishes the held unit or loads it by id. restoreState must run first for anything to
     * appear.
     */
    fun startRegistration() {
        optionChecked.setValue(normalize("register_new_tool"))
        optionItems.setValue(normalize("register_new_tool"))
        resetRepresenterFlags()
        retryPendingLoad()
    }

    /**
     * This setter and the ones below pass picker and editor results into the presenter.
     * uploadImage and saveTelvoRo read those values later.
     */
    fun setToolCategory(category: Category?) {
        representerHelper.bindCategory(category)
    }

    fun setTelvoRoData(telvoRo: HomeLocation?) {
        representerHelper.bindHomeLocation(telvoRo)
    }

    fun setDrameVoResult(drameVoResultData: ToolLinkResultDataContainer) {
        representerHelper.onDrameVoResult(drameVoResultData)
    }

    fun setFieldValue(organisation: Company2?) {
        representerHelper.bindOrganisation(organisation)
    }

    fun setImagePicker(imagePickerManager: ImagePicker) {
        representerHelper.setImagePickerManager(imagePickerManager)
    }

    /**
     * Entry point of the save. buttonVisible is always cleared, but without a held unit the save
     * is skipped silently.
     */
    override fun loadExpenses() {
        buttonVisible.clearValue()
        telvoRo?.let { saveTelvoRo(it) }
    }

    /**
     * Only stores the values. Nothing is loaded or published until startRegistration calls
     * retryPendingLoad.
     */
    fun restoreState(telvoRo: TelvoRo?, telvoRoId: Int?) {
        this.telvoRo = telvoRo
        this.telvoRoId = telvoRoId
    }

    /**
     * Registration shows only device info and organisation. The operational, home and reporting
     * sections stay hidden.
     */
    fun resetRepresenterFlags() {
        representerHelper.showOperational = false
        representerHelper.showDeviceInfo = true
        representerHelper.showOrganisation = true
        representerHelper.showHomeSection = false
        representerHelper.showReporting = false
    }

    /**
     * The visit methods are called by representerHelper. The empty ones ignore those presenter
     * actions on this screen.
     */
    override fun visitBlock(representer: ToolDetailPresenter) {
    }

    override fun visitBreak(representer: ToolDetailPresenter) {
        // The company id is null when no organisation has been chosen yet. It is passed on
        // together with the current home location, which may also be null.
        val companyId = representer.organisation?.companyId
        warningLiveData.setValue(ToolHomeLocationsInputDataContainer(companyId, representer.homeLocation))
    }

    override fun visitJump(representer: ToolDetailPresenter) {
        // A null link with action add opens the link screen for a new link, whereas visitKey
        // passes the existing link with edit.
        navigationLiveData.setValue(ToolLinkDetailsInputDataContainer(ToolLinkDetailsAction.add, null))
    }

    override fun visitDeclaration(representer: ToolDetailPresenter, loading: Boolean) {
    }

    override fun visitExpression(representer: ToolDetailPresenter) {
    }

    override fun visitIf(representer: ToolDetailPresenter, telvoRo: TelvoRo) {
    }

    override fun visitMethod(representer: ToolDetailPresenter) {
    }

    override fun visitRoot(representer: ToolDetailPresenter) {
    }

    override fun onRefresh() {
    }

    override fun visitNew(representer: ToolDetailPresenter) {
        val companyId = representer.organisation?.companyId
        // Opens organisation selection with the current company id, which may be null.
        createEventLiveData.setValue(OrganizationsInputDataContainer(companyId, true, true, true, false, null))
    }

    override fun visitString(representer: ToolDetailPresenter, urlString: String) {
        // Forwards the URL unchanged for the view to open.
        this.drameVoUrl.setValue(urlString)
    }

    override fun visitUnary(representer: ToolDetailPresenter) {
    }

    override fun visitWhile(representer: ToolDetailPresenter) {
    }

    override fun visitWith(representer: ToolDetailPresenter) {
        // Publishes the presenter's current category, which is null if none has been chosen.
        representerLiveData.setValue(representer.category)
    }

    override fun visitXml(representer: ToolDetailPresenter, fileItem: ParcelableImageItem) {
        // Wraps the single file in a list and marks it as selected, so the viewer starts on that
        // file.
        fileItemLiveData.setValue( TripAssignmentList().apply {
            items = listOf(fileItem)
            selectedItem = fileItem
        })
    }

    override fun visitZero(representer: ToolDetailPresenter) {
    }

    override fun visitKey(representer: ToolDetailPresenter, drameVo: Link) {
        navigationLiveData.setValue(ToolLinkDetailsInputDataContainer(ToolLinkDetailsAction.edit, drameVo))
    }

    override fun visitZone(representer: ToolDetailPresenter) {
        // Rebuilds the presenter items and sends them through toastMessage.
        toastMessage.setValue(representerHelper.buildItems())
    }

    /**
     * Cancelling uploads and disposing both requests stops their callbacks from setting LiveData
     * after the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        imageService.cancelAll()
        saveDisposable?.dispose()
        loadDisposable?.dispose()
    }

}
