/*
 * Backs a read-only maintenance report screen. Call setFormState first, then loadVehicleReport: it
 * lays out a fixed set of table rows and fetches the report from VehicleApi using ids taken from
 * that booking. refreshFields copies the response into the date, notes and photo rows, while the
 * vehicle row comes from the booking itself. Loading state goes through onStart and failures
 * through emptyVisible. Opening a photo emits the whole file list, with the chosen file marked,
 * through fileItemsLiveData.
 */
package app.maintenance3

import app.booking2.BookingBase
import app.booking2.RepairReport
import app.fleet2.FileInfo
import app.i18n.normalize
import app.machines3.ParcelableImageItem
import app.machines3.TripAssignmentList
import app.mapping.nameSummary
import app.mapping.toFileItems
import app.photo.ImagePicker
import app.separator.TableSeparatorAdapter
import app.ui.datefield.SummaryFieldListener
import app.ui.datefield.DateFormatType
import app.ui.datefield.SummaryFieldItem
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import ui.details.DetailsItem
import app.util.SingleLiveEvent
import app.vehicle.api.VehicleApi
import gallery.GalleryCallback
import gallery.GalleryController
import java.util.Date
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import tabledetails2.TableDetailsViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MaintenanceReportViewModel :
    TableDetailsViewModel(),
    EditTextItemListener,
    SummaryFieldListener,
    GalleryCallback {
    /**
     * Holds the single in-flight report request; each load replaces it and onCleared disposes it.
     */
    private var disposable: Disposable? = null

    val service: VehicleApi by inject()

    val fileItemsLiveData = SingleLiveEvent<TripAssignmentList>()

    /**
     * Never null: setFormState swaps a null booking for an empty BookingBase, so later reads only
     * null-check its members.
     */
    private var formState = BookingBase()
    /**
     * Stays null until a request succeeds; while it is null, refreshFields leaves the date, notes
     * and photo rows untouched.
     */
    private var report: RepairReport? = null

    private val vehicleField = DetailsItem(null)

    private val separatorField = TableSeparatorAdapter()
    private val dateField = SummaryFieldItem(this)
    private val notesField = EditTextItem(this, true)

    private val separatorField2 = TableSeparatorAdapter()
    private var photosField = GalleryController(this)

    private val separatorField3 = TableSeparatorAdapter()
    //region EVENT HANDLERS

    override fun onEnterPressed(viewModel: EditTextItem) {
    }

    /**
     * These editing callbacks stay empty; populateFields makes all four content rows non-editable.
     */
    override fun onTextChanged(viewModel: EditTextItem?, text: String?) {
    }

    override fun onExpandedChanged(viewModel: SummaryFieldItem, isChecked: Boolean) {
    }

    override fun onDateChanged(viewModel: SummaryFieldItem, date: Date?) {
    }

    //endregion

    private fun populateFields() {
        vehicleField.apply {
            title = normalize("vehicle")
            disclosureVisible = false
            readOnly = true
        }

        dateField.apply {
            summary = normalize("maintenance_service_date")
            dateType = DateFormatType.dateAndTime
            datePattern = "dd/MM/yyyy, HH:mm"
            editable = false
        }

        notesField.apply {
            label = normalize("notes")
            enabled = false
        }

        photosField.apply {
            setTitle(normalize("photos"))
            setEditable(false)
        }

        // Rows appear in this order: vehicle, separator, date, separator, notes, separator,
        // photos; populateFields resets the whole list on every call.
        errorEvents.value = listOf(
            vehicleField,
            separatorField,
            dateField,
            separatorField2,
            notesField,
            separatorField3,
            photosField
        )
    }

    // region Service

    private fun loadReport(machineId: Int, reportId: Int) {
        // Cancels any earlier request so that a late response cannot overwrite the report from the
        // newest call.
        disposable?.dispose()
        // The request runs on the io scheduler and results arrive on the main thread, where
        // setReport writes the rows; onStart turns true on subscribe, and doFinally sets it false
        // after either success or error.
        disposable = service.getSummary(machineId, reportId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onStart.value = true }
            .doFinally(this::onLoadingFinished)
            .subscribe(
                { setReport(it) },
                { postError(it) }
            )
    }

    private fun onLoadingFinished() {
        onStart.value = false
    }

    /**
     * Passes the throwable itself to emptyVisible; a failure leaves report and the rows as they
     * were.
     */
    private fun postError(e: Throwable?) {
        emptyVisible.value = e
    }

    private fun setReport(
        report1: RepairReport
    ) {
        report = report1

        refreshFields()
    }

    private fun refreshFields() {
        // Set from the booking on every refresh, even when no report has arrived.
        vehicleField.value = formState.vehicle?.nameSummary

        report?.let {
            // Dates
            dateField.setDate(it.reportDate)

            // Notes
            notesField.text = it.notes

            // Set photos
            photosField.setFiles(
                FileInfo.toFileItems(it.files)
            )
        }

        refreshing.clearValue()
    }

    // endregion

    fun setImagePickerManager(imagePickerManager: ImagePicker) {
        photosField.setPhotoPicker(imagePickerManager)
    }

    fun setFormState(formState: BookingBase?) {
        this.formState = formState ?: BookingBase()
    }

    /**
     * Lays out the rows before any data arrives, then requests the report only when both bookingId
     * and the vehicle's machineId are non-null; otherwise the rows stay empty.
     */
    fun loadVehicleReport() {
        populateFields()

        optionChecked.value = normalize("report_service")

        optionItems.value = null
        navigateBack.value = null

        loadData.value = true

        val reportId = formState.bookingId
        val machineId = formState.vehicle?.machineId

        if (machineId != null && reportId != null) {
            loadReport(machineId, reportId)
        }
    }

    override fun onCleared() {
        super.onCleared()

        // Stops a pending request so that its callbacks do not write to rows after the ViewModel
        // is gone.
        disposable?.dispose()
    }

    override fun onFileOpened(
        sender: GalleryController,
        file: ParcelableImageItem,
        files: List<ParcelableImageItem>
    ) {
        // Carries the gallery's full file list with the tapped file as selectedItem, so a viewer
        // can start at that file.
        val viewModel = TripAssignmentList().apply {
            items = files
            selectedItem = file
        }

        fileItemsLiveData.value = viewModel
    }

    override fun onFilesChanged(sender: GalleryController, files: List<ParcelableImageItem>) {
    }

    override fun onRefresh() {
    }

    override fun loadExpenses() {
    }
}
