/*
 * Drives a vehicle service report form: it loads the vehicle's service booking, fills read-only
 * vehicle and odometer rows, a planned/unplanned choice, a date, notes and a one-photo gallery,
 * and publishes the row list through errorEvents. setMachineArgs must run before initialize,
 * because loadVehicleService fetches by machineId. onVehicleServiceLoaded sets serviceReported
 * from needsAttention and binds the rows. loadExpenses uploads the photos, then submitReport
 * checks setup and date before calling submitService. One-shot UI events go out through a
 * rendezvous channel exposed as a Flow, and errors go to emptyVisible.
 */
package vehiclecontrol

import androidx.lifecycle.viewModelScope
import api.error.ApiErrorCode
import app.inspection.ServiceReportInput
import app.booking2.ServiceBooking
import com.tortevio.vallevel.R
import com.tortevio.unified.api.errorshandling.ApiException
import ui.details.DetailsItem
import app.machines3.ParcelableImageItem
import app.machines3.TripAssignmentList
import app.fleet2.FileInfo
import app.fleet2.NoteType
import app.fleet2.ServiceType
import app.format.DistanceFormatter
import gallery.GalleryCallback
import gallery.GalleryController
import app.model.HighlightedText
import i18n.normalize
import app.i18n.toUtc
import app.photo.ImagePicker
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import app.list.items.ListItemModel
import app.mapping.needsAttention
import app.mapping.formattedValue
import app.mapping.nameSummary
import app.mapping.toFileEntities
import org.koin.core.component.inject
import app.separator.TableSeparatorAdapter
import tablebooking.BookingSectionItem
import app.tablecheck.CheckAdapter
import app.tablecheck.CheckListener
import app.ui.datefield.SummaryFieldListener
import app.ui.datefield.DateFormatType
import app.ui.datefield.SummaryFieldItem
import tabledetails2.TableDetailsViewModel
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import app.table.details.AdvancedTextItem
import app.table.details.ItemClickListener
import app.files.FileUploader
import app.vehicle.api.VehicleApi
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ServiceReportViewModel : TableDetailsViewModel(),
    EditTextItemListener,
    SummaryFieldListener, GalleryCallback, ItemClickListener, CheckListener {

    /**
     * Each disposable holds only the latest subscription; it is disposed before a new request
     * starts and again in onCleared.
     */
    private var vehicleServiceDisposable: Disposable? = null
    private var reportDisposable: Disposable? = null
    /**
     * Set from needsAttention on load or by markServiceReported; while false, a planned service
     * shows the setup row and cannot be submitted.
     */
    private var serviceReported = false
    /**
     * Non-null shows bookingSection instead of scheduleSection and is passed through to
     * submitService.
     */
    private var maintenanceId: Int? = null
    private val maintenanceService: VehicleApi by inject()
    private val reportClient: FileUploader by inject()

    val events: Flow<ViewEvent>
        get() = eventFlow

    /**
     * With RENDEZVOUS each send suspends until a collector takes the event, which is why every
     * send runs inside viewModelScope.launch; receiveAsFlow hands each event to one collector
     * only.
     */
    private val eventChannel = Channel<ViewEvent>(Channel.RENDEZVOUS)
    private val eventFlow = eventChannel.receiveAsFlow()

    sealed class ViewEvent {
        data class OnReportServiceForVehicleEvent(val machineId: Int) : ViewEvent()
        data class ShowSetupViewEvent(val machineId: Int) : ViewEvent()
        data class ShowImageGalleryViewEvent(val fileItemsContainer: TripAssignmentList) : ViewEvent()
        data class ShowDateMissingMessageEvent(val okAction: (() -> Unit)?) : ViewEvent()
        data class ShowServiceSetupMissingMessageEvent(val okAction: (() -> Unit)?) : ViewEvent()
    }

    override fun onRefresh() {

    }

    /**
     * These row instances are reused by every refreshItems call, so their entered values survive
     * rebuilding the list.
     */
    private val vehicleCard = DetailsItem(null)
    private val odometerCard = DetailsItem(null)
    private val infoCard = TableSeparatorAdapter()
    private val scheduleSection = CheckAdapter(this)
    private val bookingSection = BookingSectionItem()
    private val setupButton = AdvancedTextItem(this)
    private val dateInfoCard = TableSeparatorAdapter()

    private val dateField = SummaryFieldItem(this)

    private val notesField = EditTextItem(this, true)

    private var photosField = GalleryController(this)

    private var fileItems: List<ParcelableImageItem> = listOf()
    /**
     * Forms the upload name, e.g. machineId 42 gives "VehicleControl_ReportService_Machine_42".
     */
    private val reportTag: String = "VehicleControl_ReportService"
    private var vehicleMaintenanceService: ServiceBooking = ServiceBooking()
    /**
     * Stays -1 when no arguments were given.
     */
    private var machineId: Int = -1
    private var serviceType: ServiceType = ServiceType.unplanned

    override fun onCleared() {
        super.onCleared()
        vehicleServiceDisposable?.dispose()
        reportDisposable?.dispose()
    }

    /**
     * The base class's load hook is used here to start the report upload and submit chain.
     */
    override fun loadExpenses() {
        startReport()
    }

    /**
     * Toggling the checkbox changes isPlannedService, which decides whether the setup row is
     * listed, so the rows are rebuilt.
     */
    override fun onCheckChanged(viewModel: CheckAdapter, scheduled: Boolean) {
        refreshItems()
    }

    fun setImagePickerManager(imagePickerManager: ImagePicker) {
        photosField.setPhotoPicker(imagePickerManager)
    }

    /**
     * Labels are bound before the request so rows have titles when data arrives.
     */
    fun initialize() {
        bindFormLabels()
        optionChecked.value = normalize("report_service")
        optionItems.value = normalize("report_service")

        navigateBack.value = null
        loadData.value = true
        loadVehicleService()
    }

    fun markServiceReported() {
        serviceReported = true
        refreshItems()
    }

    /**
     * Null arguments give machineId -1, no booking id and an unplanned service.
     */
    fun setMachineArgs(args: ServiceReportInput?) {
        machineId = args?.machineId ?: -1
        maintenanceId = args?.bookingId
        serviceType = args?.serviceType ?: ServiceType.unplanned
    }

    // The setup row is shown only for a planned service that has not been set up yet
    private fun refreshItems() {
        // Example: no booking id, box checked and not reported gives vehicle, odometer, info,
        // schedule, setup, date info, date, notes, photos.
        val items = mutableListOf<ListItemModel>(
            vehicleCard,
            odometerCard,
            infoCard
        )
        if (maintenanceId != null) {
            items.add(bookingSection)
        } else {
            items.add(scheduleSection)
        }
        if (isPlannedService() == ServiceType.planned && !serviceReported) {
            items.add(setupButton)
        }
        items.addAll(listOf(dateInfoCard, dateField, notesField, photosField))

        // The whole row list is replaced on each call.
        errorEvents.value = items
    }

    /**
     * Runs once per load: the date is reset to the current time in UTC and the notes are cleared,
     * so earlier input is discarded.
     */
    private fun bindVehicleData() {
        val machine = vehicleMaintenanceService.vehicle
        vehicleCard.value = machine?.nameSummary
        val odo = machine?.formattedValue
        odometerCard.value = DistanceFormatter.formatKilometers(odo, false, normalize("km"), true)
        dateField.setDate(Date().toUtc())
        notesField.text = ""
        // The checkbox starts from the serviceType argument, not from the loaded booking.
        scheduleSection.checked = serviceType == ServiceType.planned
        // The booking text is chosen here only, so later checkbox changes do not update it.
        if(isPlannedService() == ServiceType.planned) {
            bookingSection.setText(normalize("planned_service") + "\n" + normalize("maintenance_service_planned_booking_description"))
            bookingSection.setHighlights(listOf(HighlightedText(normalize("planned_service"), shouldBold = true)))
        } else {
        bookingSection.setText(normalize("unplanned_service") + "\n" + normalize("maintenance_service_unplanned_booking_description"))
        bookingSection.setHighlights(listOf(HighlightedText(normalize("unplanned_service"), shouldBold = true)))
    }
        refreshItems()
    }

    /**
     * Photos are uploaded first; the callbacks toggle loading, continue to submitReport on success
     * and post upload errors to emptyVisible.
     */
    private fun startReport() {
        val files = photosField.getActiveFiles()
        reportClient.upload(
            NoteType.maintenanceReport,
            "${reportTag}_Machine_${machineId}",
            files,
            { loading.value = true },
            { loading.value = false },
            { submitReport(machineId) },
            { error -> emptyVisible.value = error }
        )
    }

    /**
     * Runs only after a successful upload, so a rejected submit here leaves the photos already
     * uploaded.
     */
    private fun submitReport(machine: Int) {
        reportDisposable?.dispose()
        val serviceDate = dateField.date
        val serviceDescription = notesField.text ?: ""
        // Shadows the field: the type sent comes from the checkbox, not from the argument.
        val serviceType = isPlannedService()
        val files = FileInfo.toFileEntities(photosField.getActiveFiles())
        // A planned service has to be set up before it can be reported
        if (serviceType == ServiceType.planned && !serviceReported) {
            viewModelScope.launch {
                eventChannel.send(ViewEvent.ShowServiceSetupMissingMessageEvent(okAction = {
                    showServiceSetup()
                }))
            }
            return
        }
        if(serviceDate == null){
            viewModelScope.launch {
                eventChannel.send(ViewEvent.ShowDateMissingMessageEvent(null))
            }
            return
        }
        // The request runs on the IO scheduler and its result is handled on the main thread, where
        // the LiveData-style values are set.
        reportDisposable = maintenanceService.submitService(machine, maintenanceId, serviceType, serviceDate, serviceDescription, files)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.value = true }
            .doFinally { loading.value = false }
            .subscribe({ e -> onReportServiceResult(e) }, { e -> postReportError(e) })
    }

    private fun isPlannedService(): ServiceType {
        return if (scheduleSection.checked) ServiceType.planned else ServiceType.unplanned
    }

    /**
     * getVehicleCost yields the ServiceBooking for this machine; onStart marks the load in
     * progress.
     */
    private fun loadVehicleService() {
        vehicleServiceDisposable?.dispose()
        vehicleServiceDisposable = maintenanceService.getVehicleCost(machineId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onStart.value = true }
            .doFinally { onStart.value = false }
            .subscribe({ r -> onVehicleServiceLoaded(r) }, { e -> postLoadError(e) })
    }

    private fun bindFormLabels() {
        vehicleCard.title = normalize("vehicle")
        vehicleCard.readOnly = true
        odometerCard.title = normalize("machine_odometer")
        odometerCard.readOnly = true
        scheduleSection.title = normalize("maintenance_service_schedule_next")
        scheduleSection.subtitle = normalize("maintenance_service_schedule_update_description")
        setupButton.titleText = normalize("maintenance_service_setup_disabled")
        setupButton.valueText = normalize("maintenance_service_setup_click_to_enable")
        setupButton.iconResId = R.drawable.icon_fail
        setupButton.showDisclosure = true
        setupButton.clickable = true
        dateField.summary = normalize("maintenance_service_date")
        dateField.enabled = true
        dateField.dateType = DateFormatType.dateAndTime
        // Day/month/year with 24-hour time.
        dateField.datePattern = "dd/MM/yyyy, HH:mm"
        notesField.label = normalize("notes")
        notesField.enabled = true
        photosField.setTitle(normalize("photos"))
        photosField.setEditable(true)
        photosField.setRemovable(true)
        // Only one photo can be attached.
        photosField.setLimit(1)
        photosField.setFiles(listOf())
    }

    private fun onVehicleServiceLoaded(vehicleService: ServiceBooking) {
        vehicleMaintenanceService = vehicleService
        // needsAttention decides whether the setup row and the submit block apply.
        serviceReported = vehicleService.needsAttention
        bindVehicleData()
    }

    /**
     * A false result is turned into a generic UNKNOWN_ERROR ApiException so it reaches the same
     * error display as thrown errors.
     */
    private fun onReportServiceResult(isReported: Boolean) {
        if (isReported) {
            viewModelScope.launch {
                eventChannel.send(ViewEvent.OnReportServiceForVehicleEvent(machineId))
            }
        } else {
            emptyVisible.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    private fun postReportError(e: Throwable) {
        emptyVisible.value = e
    }

    private fun postLoadError(e: Throwable) {
        emptyVisible.value = e
    }

    private fun showServiceSetup() {
        viewModelScope.launch {
            eventChannel.send(ViewEvent.ShowSetupViewEvent(machineId))
        }
    }

    /**
     * Wraps the full photo list and the tapped item so the gallery screen can open at that photo.
     */
    override fun onFileOpened(viewModel: GalleryController, fileItem: ParcelableImageItem,fileItemsList: List<ParcelableImageItem>) {
        val container = TripAssignmentList()
        container.items = fileItemsList
        container.selectedItem = fileItem
        viewModelScope.launch {
            eventChannel.send(ViewEvent.ShowImageGalleryViewEvent(container))
        }
    }
    override fun onFilesChanged(viewModel: GalleryController, fileItemsList: List<ParcelableImageItem>) {
        fileItems = fileItemsList
    }

    override fun onItemClick(viewModel: AdvancedTextItem) {
        // Identity check, so only the setup row reacts to clicks.
        if (viewModel === setupButton) {
            showServiceSetup()
        }
    }

    /**
     * Text and date changes need no handling because submitReport reads notesField.text and
     * dateField.date when submitting.
     */
    override fun onEnterPressed(viewModel: EditTextItem) {
    }

    override fun onTextChanged(viewModel: EditTextItem?, value: String?) {
    }

    override fun onExpandedChanged(viewModel: SummaryFieldItem, enabled: Boolean) {
    }

    override fun onDateChanged(viewModel: SummaryFieldItem, date: Date?) {
    }
}
