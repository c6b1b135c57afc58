/*
 * Shows a read-only maintenance inspection report as a fixed list of form rows, filled from a
 * booking and a report loaded over the network. The host first passes the booking through
 * setFormState, then calls initialize, which labels the rows, publishes them in display order and,
 * when the booking has both a vehicle machine id and a booking id, starts loading the report. A
 * successful load stores the report and copies its date, address, notes and files into the rows.
 * Editing callbacks do nothing; only tapping a photo emits an event, carrying the whole photo list
 * and the tapped photo.
 */
package inspection.report

import app.booking2.BookingBase
import app.booking2.MaintenanceReport
import app.fleet2.FileInfo
import app.fleet2.ServiceStatus
import app.i18n.normalize
import app.list.items.ListItemModel
import app.machines3.ParcelableImageItem
import app.machines3.TripAssignmentList
import app.mapping.nameSummary
import app.mapping.toFileItems
import app.photo.ImagePicker
import app.separator.TableSeparatorAdapter
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import app.util.SingleLiveEvent
import app.vehicle.api.VehicleApi
import gallery.GalleryCallback
import gallery.GalleryController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.inject
import app.ui.datefield.SummaryFieldListener
import app.ui.datefield.DateFormatType
import app.ui.datefield.SummaryFieldItem
import tabledetails2.TableDetailsViewModel
import ui.details.DetailsItem
import java.util.Date

/**
 * Implements the row listener interfaces so the rows can report back, but the form is read-only,
 * so only onFileOpened acts.
 */
class InspectionReportViewModel : TableDetailsViewModel(), EditTextItemListener, SummaryFieldListener,
    GalleryCallback {

    // region Private fields

    private val maintenanceRepository: VehicleApi by inject()

    /**
     * Emits the photo list and the tapped photo so the screen can open a full viewer.
     */
    private val filesEvent = SingleLiveEvent<TripAssignmentList>()

    /**
     * Holds the single in-flight report request; it is disposed on reload and in onCleared.
     */
    private var disposable: Disposable? = null
    /**
     * Stays null until a load succeeds, so refreshFields fills only the booking-based rows before
     * then.
     */
    private var inspection: MaintenanceReport? = null

    private var bookingBase: BookingBase = BookingBase()

    /**
     * Rows are created once and reused, so later refreshes update the same objects already in the
     * published list.
     */
    private val vehicleItem = DetailsItem(null)

    private val separator1 = TableSeparatorAdapter()

    private val inspectionDateItem = SummaryFieldItem(this)

    private val inspectionStatusItem = DetailsItem(null)

    private val separator2 = TableSeparatorAdapter()

    private val addressItem = EditTextItem(listener = this, multiline = true)

    private val separator3 = TableSeparatorAdapter()

    private val notesItem = EditTextItem(listener = this, multiline = true)

    private val separator4 = TableSeparatorAdapter()

    private val galleryController = GalleryController(this)

    // endregion

    // region Public methods

    fun setImagePickerManager(imagePickerManager: ImagePicker) {
        galleryController.setPhotoPicker(imagePickerManager)
    }

    fun setFormState(booking: BookingBase?) {
        // A null booking falls back to a fresh BookingBase, so later reads never need a null check
        // on the booking itself.
        bookingBase = booking ?: BookingBase()
    }

    fun getFilesLiveData(): SingleLiveEvent<TripAssignmentList> {
        return filesEvent
    }

    // endregion

    // region Private methods

    private fun bindFormFields() {
        vehicleItem.title = normalize("vehicle")
        vehicleItem.disclosureVisible = false
        vehicleItem.readOnly = true

        inspectionDateItem.summary = normalize("maintenance_inspection_date")
        inspectionDateItem.dateType = DateFormatType.dateAndTime
        // Day, month and four-digit year, then 24-hour hours and minutes.
        inspectionDateItem.datePattern = "dd/MM/yyyy, HH:mm"
        inspectionDateItem.editable = false

        inspectionStatusItem.title = normalize("inspection_status")
        inspectionStatusItem.disclosureVisible = false
        inspectionStatusItem.readOnly = true

        notesItem.label = normalize("notes")
        notesItem.enabled = false

        addressItem.label = normalize("maintenance_inspection_address")
        addressItem.enabled = false

        galleryController.setTitle(normalize("photos"))
        galleryController.setEditable(false)

        // The order here is the on-screen order, with separators grouping the vehicle, the date
        // and status, the address, the notes and the photos.
        val items = listOf<ListItemModel>(
            vehicleItem,
            separator1,
            inspectionDateItem,
            inspectionStatusItem,
            separator2,
            addressItem,
            separator3,
            notesItem,
            separator4,
            galleryController
        )

        errorEvents.value = items
    }

    private fun loadInspection(machineId: Int, bookingId: Int) {
        // Dispose the previous subscription, if any
        disposable?.dispose()

        // onStart is raised when the request subscribes and cleared in doFinally, which runs on
        // success, on error and on disposal. The network call runs on the io scheduler, and
        // results are delivered on the main thread because they update row state.
        disposable =
            maintenanceRepository.getStatus(machineId, bookingId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onStart.value = (true) }
                .doFinally { onStart.value = (false) }.subscribe(
                    { vehicleMaintenanceReportInspection: MaintenanceReport ->
                        setInspection(vehicleMaintenanceReportInspection)
                    },
                    { error: Throwable ->
                        showError(
                            error
                        )
                    })
    }

    private fun setInspection(inspection: MaintenanceReport?) {
        this.inspection = inspection

        refreshFields()
    }

    /**
     * Failures only go to the inherited emptyVisible holder; the rows keep whatever they showed
     * before.
     */
    private fun showError(throwable: Throwable) {
        emptyVisible.value = throwable
    }

    private fun refreshFields() {
        // Set the vehicle's name
        vehicleItem.value = bookingBase.vehicle?.nameSummary

        // The status comes from the booking, not the report: done and failed map to their labels,
        // and any other status, including null, clears the row.
        if (bookingBase.bookingStatus == ServiceStatus.done) {
            inspectionStatusItem.value = normalize("inspection_status_done")
        } else if (bookingBase.bookingStatus == ServiceStatus.failed) {
            inspectionStatusItem.value = normalize("inspection_status_failed")
        } else {
            inspectionStatusItem.value = ""
        }

        // Set the inspection details
        inspection?.let {
            inspectionDateItem.setDate(it.reportDate)
            addressItem.text = it.address
            notesItem.text = it.notes
            galleryController.setFiles(
                FileInfo.toFileItems(
                    it.files
                )
            )
        }

        // Runs whether or not a report is present.
        refreshing.clearValue()
    }

    /**
     * Call setFormState first, because this reads the ids from bookingBase. If either id is null,
     * no request is made, and the rows keep only their labels, since refreshFields runs only after
     * a successful load.
     */
    fun initialize() {
        // Bind the form fields
        bindFormFields()

        optionChecked.value = normalize("report_inspection")
        optionItems.value = null
        navigateBack.value = null

        // Load the data
        loadData.value = true
        val bookingId = bookingBase.bookingId
        val machineId = bookingBase.vehicle?.machineId

        if (machineId != null && bookingId != null) {
            loadInspection(machineId, bookingId)
        }
    }

    // endregion

    // region Overridden methods

    override fun loadExpenses() {
        // No implementation
    }

    public override fun onRefresh() {
        // No implementation
    }

    /**
     * Disposing the pending request stops a late response from writing into a cleared view model.
     */
    override fun onCleared() {
        super.onCleared()

        disposable?.dispose()
    }

    public override fun onTextChanged(viewModel: EditTextItem?, text: String?) {
        // No implementation
    }

    override fun onDateChanged(viewModel: SummaryFieldItem, date: Date?) {
        // No implementation
    }

    public override fun onEnterPressed(viewModel: EditTextItem) {
        // No implementation
    }

    override fun onExpandedChanged(viewModel: SummaryFieldItem, editable: Boolean) {
        // No implementation
    }

    public override fun onFilesChanged(viewModel: GalleryController, fileItemsList: List<ParcelableImageItem>) {
        // No implementation
    }

    /**
     * Wraps the full list with the tapped item marked as selected, so the viewer can start at that
     * photo.
     */
    public override fun onFileOpened(
        viewModel: GalleryController,
        fileItem: ParcelableImageItem,
        fileItemsList: List<ParcelableImageItem>
    ) {
        val list = TripAssignmentList()
        list.items = fileItemsList
        list.selectedItem = fileItem
        filesEvent.value = list
    }

    // endregion
}
