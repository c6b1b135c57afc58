/*
 * Drives a form for reporting a machine accident: it builds a list of table rows (vehicle, date,
 * place, an optional map, operational state, description and photos), reacts to row clicks and
 * gallery callbacks, and signals the screen through SingleLiveEvent fields exposed by getters.
 * setInputData has to run before loadInitialData, because the rows read the machine when they are
 * built. Submission has two stages: the photos are uploaded first through FileUploader, and only
 * the uploaded file items are then sent with the form values through VehicleApi. Loading and error
 * state go through inherited properties, and onCleared cancels both stages.
 */
package accident.report

import android.graphics.Bitmap
import app.analytics.AnalyticsApi
import app.files.FileUploader
import app.fleet2.FileInfo
import app.fleet2.Machine
import app.fleet2.MenuItem2
import app.fleet2.NoteType
import app.fleet2.OperationalState2
import app.i18n.normalize
import app.i18n.toUtc
import app.list.items.ListItemModel
import app.machines3.ParcelableImageItem
import app.machines3.TripAssignmentList
import app.map.MapDrawableItem
import app.mapping.nameSummary
import app.mapping.toFileEntities
import app.mapping.toModuleName
import app.photo.ImagePicker
import app.util.SingleLiveEvent
import app.vehicle.api.VehicleApi
import com.tortevio.vallevel.R
import com.tortevio.unified.api.errorshandling.ApiException
import com.google.android.gms.maps.model.LatLng
import gallery.GalleryCallback
import gallery.GalleryController
import org.koin.core.component.inject
import api.error.ApiErrorCode
import io.reactivex.disposables.Disposable
import selectlocation.SelectLocationInputDataContainer as SelectLocationInput
import selectlocation.SelectLocationOutputDataContainer as SelectLocationOutput
import app.ui.datefield.SummaryFieldListener as AllowanceSummaryListener
import app.ui.datefield.DateFormatType
import app.ui.datefield.SummaryFieldItem
import tabledetails2.TableDetailsViewModel
import tablemap.TableMapCell
import tablemap.TableMapListener
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import ui.details.DetailsItem
import ui.details.DetailsItemListener
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ReportedAccidentViewModel : TableDetailsViewModel(),
    EditTextItemListener,
    AllowanceSummaryListener,
    DetailsItemListener,
    GalleryCallback,
    TableMapListener {

    private val analyticsScreenName: String = "ReportedAccident"

    private val accidentService: VehicleApi by inject()
    private val workOrderManager: FileUploader by inject()
    private val analyticsTracker: AnalyticsApi by inject()
    private val fileSelectedEvent = SingleLiveEvent<TripAssignmentList>()
    private val descriptionMissingEvent = SingleLiveEvent<Void>()
    private val hasVehicleEvent = SingleLiveEvent<Boolean>()
    private val accidentDataEvent = SingleLiveEvent<SelectLocationInput>()
    private val openMapEvent = SingleLiveEvent<Void>()
    private val closeEvent4 = SingleLiveEvent<Void>()
    private val stateEvent = SingleLiveEvent<Void>()
    private val vehicleItem = DetailsItem(this)
    private val dateItem = SummaryFieldItem(this)
    private val placeItem = DetailsItem(this)
    private val mapItem = TableMapCell(this)
    private val operationalStateItem = DetailsItem(this)
    private val descriptionItem: EditTextItem = EditTextItem(this, true)
    private var photosItem: GalleryController = GalleryController(this)
    /**
     * Holds at most one in-flight submission; each new attempt disposes the previous one first.
     */
    private var accidentSubscription: Disposable? = null

    /**
     * Defaults stand in until setInputData supplies real values, and they are kept when the input
     * is null.
     */
    private var machine: Machine = Machine()
    private var moduleType: MenuItem2 = MenuItem2.unspecified

    /**
     * Ends the spinner started in requestWorkOrder and passes the error on through emptyVisible.
     */
    private fun showErrorState(e: Throwable) {
        loading.value = false
        emptyVisible.value = e
    }

    /**
     * A false result from the API is turned into an UNKNOWN_ERROR ApiException, so the screen
     * shows one error path for both failure kinds.
     */
    private fun onSubmitResult(it: Boolean) {
        loading.value = false
        if (it) {
            trackAccidentReported()
            closeEvent4.clearValue()
            // True only when the report came from the myCar or myTrips module; for example,
            // unspecified gives false.
            hasVehicleEvent.value = moduleType == MenuItem2.myCar || moduleType == MenuItem2.myTrips
        } else {
            emptyVisible.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    private fun sendAccidentReport(
        machineId: Int,
        dateTime: Date,
        description: String,
        placeName: String?,
        latitude: Double?,
        longitude: Double?,
        operationalState: OperationalState2,
        images: List<ParcelableImageItem>
    ) {
        // Disposing first stops a stale response from an earlier attempt from reaching
        // onSubmitResult.
        accidentSubscription?.dispose()
        // Work runs on the io scheduler and results are observed on the main thread, so the
        // callbacks can set the observable fields directly.
        accidentSubscription = accidentService.submitOperationalState(
            machineId = machineId,
            date = dateTime,
            description = description,
            localizationLatitude = latitude,
            localizationLongitude = longitude,
            localizationPlacemark = placeName,
            vehicleOperationalState = operationalState,
            filesList = FileInfo.toFileEntities(images)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ isSuccess: Boolean -> onSubmitResult(isSuccess) }, { error: Throwable -> showErrorState(error) })
    }

    fun getMapEvent(): SingleLiveEvent<Void> {
        return openMapEvent
    }

    fun getCloseEvent(): SingleLiveEvent<Void> {
        return closeEvent4
    }

    fun getAccidentDataEvent(): SingleLiveEvent<SelectLocationInput> {
        return accidentDataEvent
    }

    override fun onCellClick(viewModel: TableMapCell) {
        publishAccidentData()
    }

    fun setInputData(inputData: ReportAccidentInputDataContainer?) {
        machine = inputData?.machine ?: Machine()
        moduleType = inputData?.moduleType ?: MenuItem2.unspecified
    }

    fun getHasVehicleEvent(): SingleLiveEvent<Boolean> {
        return hasVehicleEvent
    }

    fun getImagePickedEvent(): SingleLiveEvent<TripAssignmentList> {
        return fileSelectedEvent
    }

    fun getDescriptionMissingEvent(): SingleLiveEvent<Void> {
        return descriptionMissingEvent
    }

    fun getStateEvent(): SingleLiveEvent<Void> {
        return stateEvent
    }

    /**
     * The description is trimmed first, so "  " becomes "" and is rejected; a missing date falls
     * back to the current time.
     */
    private fun submitReport() {
        val description = getDescriptionText()
        if (description != null && isDescriptionValid(description)) {
            requestWorkOrder(
                machine.machineId,
                getDateTime() ?: Date(),
                description,
                getPlaceText(),
                getLatitude(),
                getLongitude(),
                getOperationalState(),
                getPhotos()
            )
        }
    }

    /**
     * An empty or null description calls clearValue on descriptionMissingEvent and stops the
     * submission.
     */
    private fun isDescriptionValid(description: String?): Boolean {
        if (description.isNullOrEmpty()) {
            descriptionMissingEvent.clearValue()
            return false
        }
        return true
    }

    /**
     * Bundles the current address, coordinates, icon and label as input for the location picker,
     * whose answer returns through onPlaceSelected.
     */
    private fun publishAccidentData() {
        accidentDataEvent.setValue(SelectLocationInput(getPlaceText(), getLatLng(), getMapIconRes(), getPlaceLabel()))
    }

    /**
     * This inherited hook serves as the submit action here: it calls clearValue on buttonVisible,
     * then validates and submits.
     */
    override fun loadExpenses() {
        buttonVisible.clearValue()
        submitReport()
    }

    override fun onTextChanged(viewModel: EditTextItem?, text: String?) {
    }

    override fun onEnterPressed(viewModel: EditTextItem) {
    }

    /**
     * The vehicle row is never clickable, so only the place and operational-state rows reach this
     * method.
     */
    override fun onDetailsItemClick(viewModel: DetailsItem) {
        if (viewModel === placeItem) {
            publishAccidentData()
        } else if (viewModel == operationalStateItem) {
            stateEvent.clearValue()
        }
    }

    override fun onExpandedChanged(viewModel: SummaryFieldItem, damaged: Boolean) {
    }

    override fun onDateChanged(viewModel: SummaryFieldItem, dateTime: Date?) {
    }

    override fun onRefresh() {
    }

    private fun getPlaceText(): String? {
        return placeItem.value
    }

    private fun getLatLng(): LatLng? {
        val latitude = mapItem.mapItem?.latitude
        val longitude = mapItem.mapItem?.longitude
        // a coordinate of exactly 0.0 counts as no position
        return if (latitude != null && longitude != null && latitude != 0.0 && longitude != 0.0) {
            LatLng(latitude, longitude)
        } else {
            null
        }
    }

    private fun getDateTime(): Date? {
        return dateItem.date
    }

    private fun getDescriptionText(): String? {
        return descriptionItem.text?.trim()
    }

    /**
     * Unlike getLatLng, these pass the raw coordinates on to the API, 0.0 included.
     */
    private fun getLatitude(): Double? = mapItem.mapItem?.latitude

    private fun getLongitude(): Double? = mapItem.mapItem?.longitude

    private fun getPhotos(): List<ParcelableImageItem> = photosItem.getFiles()

    private fun getMapIconRes(): Int {
        return R.drawable.icon_map_machine_accident
    }

    private fun getPlaceLabel(): String {
        return normalize("machine_accident_place")
    }

    /**
     * If the payload is missing or of another type, damage is used.
     */
    private fun getOperationalState(): OperationalState2 =
        (operationalStateItem.payload as? OperationalState2) ?: OperationalState2.damage

    /**
     * Reads machine, so it depends on setInputData having run; the operational state starts as
     * operationalDamage.
     */
    private fun initItems() {
        vehicleItem.value = machine.nameSummary()
        vehicleItem.disclosureVisible = false
        vehicleItem.clickable = false
        vehicleItem.title = normalize("vehicle")

        dateItem.setDate(Date().toUtc())
        dateItem.summary = normalize("machine_accident_date_time")
        dateItem.expanded = false
        dateItem.editable = true
        // Combined with dateAndTime, a date is shown in a form like 05/03/2024, 14:30.
        dateItem.datePattern = "dd/MM/yyyy, HH:mm"
        dateItem.dateType = DateFormatType.dateAndTime

        placeItem.disclosureVisible = true
        placeItem.clickable = true
        placeItem.value = ""
        placeItem.title = normalize("machine_accident_place")
        placeItem.placeholder = normalize("machine_accident_no_address")
        placeItem.useHint = true

        operationalStateItem.title = normalize("machine_accident_select_operational_state_message")
        operationalStateItem.disclosureVisible = true
        operationalStateItem.clickable = true

        updateOperationalState(OperationalState2.operationalDamage)

        descriptionItem.hint = normalize("machine_accident_description")

        photosItem.setTitle(normalize("photos"))
        photosItem.setRemovable(true)
    }

    /**
     * The anonymous HashMap subclass fills one entry in its init block, keyed by the module name.
     */
    private fun trackAccidentReported() {
        val module = moduleType.toModuleName()
        val params = object : HashMap<String, String>() {
            init {
                put("AccidentReportedModule", module)
            }
        }
        analyticsTracker.logEvent("AccidentReported", params)
    }

    /**
     * The map row appears only once a place with coordinates is chosen: 6 rows before that, 7
     * after, and it always sits between place and operational state.
     */
    private fun updateItemList() {
        val itemList = mutableListOf<ListItemModel>()
        itemList += listOf(vehicleItem, dateItem, placeItem)
        if (mapItem.mapItem != null) {
            itemList += mapItem
        }

        itemList += listOf(operationalStateItem, descriptionItem, photosItem)
        // The finished row list is published through the inherited errorEvents property.
        errorEvents.value = itemList
    }

    /**
     * Stores the state as the row payload, which getOperationalState reads back; damage shows the
     * localized "no" label and any other state shows "yes".
     */
    private fun updateOperationalState(operationalState: OperationalState2) {
        operationalStateItem.payload = operationalState
        if (operationalState == OperationalState2.damage) {
            operationalStateItem.value = normalize("alert_dialog_no")
        } else {
            operationalStateItem.value = normalize("alert_dialog_yes")
        }
        operationalStateItem.bind()
    }

    fun selectDamage() {
        updateOperationalState(OperationalState2.damage)
    }

    fun openMapSelector() {
        openMapEvent.clearValue()
    }

    fun clearDescription() {
        descriptionItem.text = ""
        descriptionItem.clearError()
        descriptionItem.bind()
    }

    /**
     * Wraps the whole gallery list together with the tapped item, so the viewer can open at that
     * item.
     */
    override fun onFileOpened(
        viewModel: GalleryController, fileItem: ParcelableImageItem, fileItemsList: List<ParcelableImageItem>
    ) {
        val files = TripAssignmentList()
        files.items = fileItemsList
        files.selectedItem = fileItem
        fileSelectedEvent.value = files
    }

    /**
     * Also resets the gallery to an empty, editable list.
     */
    fun setImagePickerManager(_imagePickerManager: ImagePicker) {
        with(photosItem) {
            setPhotoPicker(_imagePickerManager)
            setEditable(true)
            setTitle(normalize("photos"))
            setRemovable(true)
            setFiles(emptyList())
        }
    }

    fun selectOperationalDamage() {
        updateOperationalState(OperationalState2.operationalDamage)
    }

    fun loadInitialData() {
        optionItems.value = normalize("machine_accident")
        optionChecked.value = normalize("machine_accident_report")
        dialogVisible.value = true
        initItems()
        updateItemList()
    }

    override fun onFilesChanged(viewModel: GalleryController, fileItemsList: List<ParcelableImageItem>) {
        photosItem.setFiles(fileItemsList)
    }

    /**
     * Cancels pending uploads and the previous submission so that only the latest attempt can
     * finish. The spinner set here is cleared only by onSubmitResult or showErrorState.
     */
    private fun requestWorkOrder(
        machineId: Int,
        dateTime: Date,
        description: String,
        placeName: String?,
        latitude: Double?,
        longitude: Double?,
        operationalState: OperationalState2,
        images: List<ParcelableImageItem>
    ) {
        workOrderManager.cancelAll()
        accidentSubscription?.dispose()
        loading.value = true
        workOrderManager.upload(
            NoteType.workOrder,
            analyticsScreenName,
            images,
            {},
            {},
            { resultFileItemsList ->
                sendAccidentReport(
                    machineId, dateTime, description, placeName, latitude, longitude, operationalState,
                    resultFileItemsList.filterNotNull()
                )
            },
            { error -> showErrorState(error) }
        )
    }

    fun addPhoto(image: Bitmap?, mapIcon: Bitmap?) {
        ParcelableImageItem().apply {
            icon = mapIcon
            this.mapIcon = image
        }
    }

    /**
     * Stores the zoom and redraws the map row with it.
     */
    fun onMapZoomChanged(zoom: Int) {
        mapItem.zoom = zoom
        mapItem.updateMap()
    }

    fun onPlaceSelected(place: SelectLocationOutput?) {
        val address = place?.address
        // An empty or null address turns on the hint, so the placeholder shows instead of a blank
        // value.
        placeItem.useHint = address.isNullOrEmpty()
        placeItem.value = address
        placeItem.bind()
        val latitude = place?.coordinates?.latitude
        val longitude = place?.coordinates?.longitude
        // The map row is replaced only when both coordinates are present; otherwise the previous
        // map row stays as it was.
        if (latitude != null && longitude != null) {
            mapItem.mapItem = MapDrawableItem(
                itemId = machine.machineId,
                latitude = latitude,
                longitude = longitude,
                address = getPlaceLabel(),
                mapIcon = getMapIconRes()
            )
            mapItem.updateMap()
        }

        // The list is rebuilt in every case, so a newly set map row is inserted.
        updateItemList()
    }

    /**
     * Stops the upload and the API call so that their callbacks no longer update this ViewModel
     * after it is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        workOrderManager.cancelAll()
        accidentSubscription?.dispose()
    }
}
