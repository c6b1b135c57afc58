/*
 * Drives a screen for recording a vehicle inspection report. It builds the form rows, loads the
 * inspection booking for a vehicle id, and on submit uploads the attached photo before creating
 * the report. setVehicleId must be called before onScreenOpened, which fills the rows and requests
 * the booking through getWorkshop. The loaded booking seeds the vehicle name, the current UTC
 * date, the done status and empty notes. loadExpenses starts the submit chain: exportReport
 * uploads the gallery files, and only on success does generateReport send the date, computed end
 * date, status, notes and file entities.
 */
package vehicle.inspection

import api.error.ApiErrorCode
import app.booking2.InspectionBooking
import app.fleet2.FileInfo
import app.fleet2.JobResult
import app.fleet2.NoteType
import app.files.FileUploader
import app.i18n.addMonth
import app.i18n.addYear
import app.i18n.normalize
import app.i18n.toUtc
import app.inspection.InspectionReportInput
import app.mapping.nameSummary
import app.mapping.toFileEntities
import app.machines3.ParcelableImageItem
import app.machines3.TripAssignmentList
import app.photo.ImagePicker
import app.separator.TableSeparatorAdapter
import app.table.radio.OnItemSelectedListener
import app.table.radio.RadioGroupAdapter
import app.table.radio.RadioGroupItem
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import app.util.SingleLiveEvent
import app.vehicle.api.VehicleApi
import com.tortevio.unified.api.errorshandling.ApiException
import gallery.GalleryCallback
import gallery.GalleryController
import org.koin.core.component.inject
import tabledetails2.TableDetailsViewModel
import ui.details.DetailsItem
import app.ui.datefield.SummaryFieldListener
import app.ui.datefield.DateFormatType
import app.ui.datefield.SummaryFieldItem
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Acts as the listener for its own rows, and most of those callbacks are no-ops, so field values
 * are read from the rows at submit time.
 */
class VehicleInspectionReportViewModel : TableDetailsViewModel(), EditTextItemListener,
    SummaryFieldListener, OnItemSelectedListener, GalleryCallback {

    private val inspectionService: VehicleApi by inject()
    private val reportFileService: FileUploader by inject()

    /**
     * Stays null until setVehicleId supplies a non-null machineId. While it is null, neither
     * loading nor submitting does anything.
     */
    private var vehicleId: Int? = null
    private var inspection: InspectionBooking? = null
    /**
     * Each request holder is disposed before it is replaced and again in onCleared, so repeating a
     * load or report cancels the earlier subscription.
     */
    private var loadDisposable: Disposable? = null
    private var reportDisposable: Disposable? = null

    // Never assigned; only disposed in onCleared()
    private var pendingDisposable: Disposable? = null

    val vehicleIdEvent = SingleLiveEvent<Int>()
    val selectedFilesEvent = SingleLiveEvent<TripAssignmentList>()
    val showDatesErrorEvent = SingleLiveEvent<Void>()

    private val vehicleField = DetailsItem(null)
    private val headerField = TableSeparatorAdapter()
    private val dateField = SummaryFieldItem(this)
    private val statusField = RadioGroupAdapter(this)
    /**
     * Each status option carries its JobResult as the value and that result's value as the id.
     * doneStatusOption is also the selection applied after loading.
     */
    private val doneStatusOption = RadioGroupItem(
        title = normalize("inspection_status_done"),
        value = JobResult.done,
        id = JobResult.done.value
    )
    private val failedStatusOption = RadioGroupItem(
        title = normalize("inspection_status_failed"),
        value = JobResult.failed,
        id = JobResult.failed.value
    )
    private val notesField = EditTextItem(this, true)
    private val photosField = GalleryController(this)

    private var selectedFileItems: List<ParcelableImageItem> = emptyList()

    private val reportFileNamePrefix = "VehicleControl_ReportInspection"

    private val inspectionDate
        get() = dateField.date

    private val notes
        get() = notesField.text ?: ""

    /**
     * Falls back to done when no option is selected or the selected value isn't a JobResult, so
     * computeEndDate always gets a status.
     */
    private val selectedStatus
        get() = (statusField.getSelectedItem()?.value as? JobResult) ?: JobResult.done

    private fun postLoadError(error: Throwable) {
        emptyVisible.value = error
    }

    private fun onVehicleInspectionLoaded(booking: InspectionBooking) {
        inspection = booking
        publishInspectionFields()
    }

    private fun postReportError(error: Throwable) {
        emptyVisible.value = error
    }

    /**
     * A false result is wrapped in an ApiException with UNKNOWN_ERROR, so it reaches the UI
     * through the same emptyVisible value as thrown errors.
     */
    private fun onReportResult(isSuccessful: Boolean) {
        if (isSuccessful) {
            vehicleIdEvent.value = vehicleId
        } else {
            emptyVisible.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    private fun generateReport(id: Int) {
        reportDisposable?.dispose()

        // The form values are read once here, as they stand when the upload succeeds.
        val receptionDateValue = inspectionDate
        val receptionEndDateValue = computeEndDate()
        val selectedReportStatus = selectedStatus
        val reportNotes = notes

        // computeEndDate returns null only when the start date is null, so both checks fail
        // together and no request is sent.
        if (receptionDateValue == null || receptionEndDateValue == null) {
            showDatesErrorEvent.clearValue()
            return
        }

        // The call runs on the io scheduler, and results arrive on the main thread, where the live
        // data values are set.
        reportDisposable = inspectionService.createInspectionReport(
            id, receptionDateValue,
            receptionEndDateValue,
            selectedReportStatus, reportNotes, FileInfo.toFileEntities(photosField.getActiveFiles())
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.value = true }
            .doFinally { loading.value = false }
            .subscribe(
                { isSuccessful -> onReportResult(isSuccessful) },
                { error -> postReportError(error) }
            )
    }

    /**
     * Derives the end date from the chosen date. Done and unspecified chain addYear and then
     * addMonth twice, while failed applies addMonth once.
     */
    private fun computeEndDate(): Date? {
        return inspectionDate?.let {
            when (selectedStatus) {
                JobResult.unspecified, JobResult.done -> it.addYear().addMonth().addMonth()
                JobResult.failed -> it.addMonth()
            }
        }
    }

    /**
     * Configures each row and publishes them in display order through errorEvents. The gallery is
     * editable and removable and is capped with setLimit(1).
     */
    private fun populateFields() {
        vehicleField.title = normalize("vehicle")
        vehicleField.readOnly = true

        dateField.summary = normalize("maintenance_inspection_date")
        dateField.dateType = DateFormatType.dateAndTime
        dateField.datePattern = "dd/MM/yyyy, HH:mm"

        statusField.setTitle(normalize("inspection_status"))
        statusField.items = listOf(doneStatusOption, failedStatusOption)

        notesField.label = normalize("notes")
        notesField.enabled = true

        photosField.setTitle(normalize("photos"))
        photosField.setEditable(true)
        photosField.setRemovable(true)
        photosField.setLimit(1)
        photosField.setFiles(emptyList())

        errorEvents.value = listOf(
            vehicleField,
            headerField,
            dateField,
            statusField,
            notesField,
            photosField
        )
    }

    private fun loadInspection(id: Int) {
        loadDisposable?.dispose()

        // onStart is true only while the booking request is active, because doFinally resets it on
        // success, error or disposal.
        loadDisposable = inspectionService.getWorkshop(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onStart.value = true }
            .doFinally { onStart.value = false }
            .subscribe(
                { vehicleMaintenanceInspection -> onVehicleInspectionLoaded(vehicleMaintenanceInspection) },
                { error -> postLoadError(error) }
            )
    }

    private fun publishInspectionFields() {
        // The fields are filled only when a booking is stored, but refreshing is cleared either
        // way.
        inspection?.let { booking ->
            vehicleField.value = booking.vehicle?.nameSummary

            // The date defaults to the current time passed through toUtc, not to a value taken
            // from the booking.
            dateField.setDate(Date().toUtc())
            statusField.setSelectedItem(doneStatusOption)

            notesField.text = ""
        }
        refreshing.clearValue()
    }

    /**
     * If setVehicleId has not run first, no booking is requested and the rows keep only their
     * static setup.
     */
    fun onScreenOpened() {
        populateFields()

        optionChecked.value = normalize("report_inspection")
        optionItems.value = normalize("report_inspection")
        navigateBack.value = null
        loadData.value = true

        vehicleId?.let { loadInspection(it) }
    }

    fun setVehicleId(inspectionReportInput: InspectionReportInput?) {
        vehicleId = inspectionReportInput?.machineId
    }

    /**
     * Submit entry point. It does nothing until a vehicle id is set.
     */
    override fun loadExpenses() {
        vehicleId?.let { id ->
            exportReport(id)
        }
    }

    /**
     * The upload name joins the prefix and the id, so id 42 gives
     * VehicleControl_ReportInspection_Machine_42. generateReport is called only from onSuccess, so
     * a failed upload sends no report.
     */
    private fun exportReport(id: Int) {
        val existingAttachments = photosField.getActiveFiles()
        reportFileService.upload(
            NoteType.maintenanceReport,
            reportFileNamePrefix + "_Machine_$id",
            existingAttachments,
            onStart = { loading.value = true },
            onFinished = { loading.value = false },
            onSuccess = { generateReport(id) },
            onError = { error -> emptyVisible.value = error }
        )
    }

    /**
     * Disposes the load and report subscriptions after the base cleanup.
     */
    override fun onCleared() {
        super.onCleared()
        pendingDisposable?.dispose()
        loadDisposable?.dispose()
        reportDisposable?.dispose()
    }

    override fun onEnterPressed(viewModel: EditTextItem) {}

    override fun onRefresh() {}

    override fun onTextChanged(viewModel: EditTextItem?, s: String?) {}

    override fun onDateChanged(viewModel: SummaryFieldItem, date: Date?) {}

    override fun onExpandedChanged(viewModel: SummaryFieldItem, enabled: Boolean) {}

    fun setImagePicker(imagePickerManager: ImagePicker) {
        photosField.setPhotoPicker(imagePickerManager)
    }

    /**
     * Wraps the whole list and the tapped file in a TripAssignmentList for the viewer event.
     */
    override fun onFileOpened(
        viewModel: GalleryController,
        fileItem: ParcelableImageItem,
        fileItemsList: List<ParcelableImageItem>
    ) {
        selectedFilesEvent.value =
            TripAssignmentList().also {
                it.items = fileItemsList
                it.selectedItem = fileItem
            }
    }

    override fun onFilesChanged(viewModel: GalleryController, fileItemsList: List<ParcelableImageItem>) {
        selectedFileItems = fileItemsList
    }

    override fun onItemSelected(viewModel: RadioGroupAdapter, item: RadioGroupItem) {}
}
