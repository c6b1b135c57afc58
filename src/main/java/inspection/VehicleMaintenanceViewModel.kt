/*
 * Runs a form for a vehicle's inspection reminder, made of a read-only vehicle summary, a
 * separator, a reminder-days text field and a date field. initialize sets up the items and
 * publishes them through errorEvents, then loads an InspectionBooking with repository.getWorkshop
 * on an IO thread when vehicleId is set. The loaded booking fills the three value fields, and
 * refreshing fires afterwards. saveInspection, also reached through loadExpenses, sends the
 * reminder days and date through getInspectionsForDate. A true result emits vehicleId on the
 * navigate event, and errors go to emptyVisible. onCleared disposes both subscriptions.
 */
package inspection

import android.text.InputType
import api.error.ApiErrorCode
import app.booking2.InspectionBooking
import app.format.NumberParser
import app.i18n.normalize
import app.i18n.toUtc
import app.mapping.nameSummary
import app.separator.TableSeparatorAdapter
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import app.util.SingleLiveEvent
import app.vehicle.api.VehicleApi
import com.tortevio.unified.api.errorshandling.ApiException
import org.koin.core.component.inject
import app.ui.datefield.SummaryFieldListener
import app.ui.datefield.DateFormatType
import app.ui.datefield.SummaryFieldItem
import tabledetails2.TableDetailsViewModel
import ui.details.DetailsItem
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class VehicleMaintenanceViewModel : TableDetailsViewModel(), EditTextItemListener,
    SummaryFieldListener {
    private val vehicleField = DetailsItem(null)
    private val headerField = TableSeparatorAdapter()
    private val reminderField = EditTextItem(this)
    private val inspectionDateField = SummaryFieldItem(this)
    /**
     * Must be set before initialize and saveInspection, because while it is null no load starts
     * and a save does nothing beyond disposing a pending request.
     */
    var vehicleId: Int? = null
    private val repository: VehicleApi by inject()
    private var inspection: InspectionBooking? = null
    private val navigateEvent = SingleLiveEvent<Int>()
    private val closeEvent = SingleLiveEvent<Void>()
    /**
     * Each disposable is kept so that a new request of the same kind cancels the previous one, and
     * onCleared can cancel both.
     */
    private var loadDisposable: Disposable? = null
    private var saveDisposable: Disposable? = null

    fun getCloseEvent() = closeEvent

    /**
     * Edits are not tracked as they happen, because saveInspection reads the current text and date
     * directly from the items.
     */
    override fun onTextChanged(viewModel: EditTextItem?, text: String?) = Unit
    override fun onEnterPressed(viewModel: EditTextItem) = Unit
    override fun onDateChanged(viewModel: SummaryFieldItem, date: Date?) = Unit
    override fun onExpandedChanged(viewModel: SummaryFieldItem, isChecked: Boolean) = Unit

    override fun onRefresh() = Unit

    /**
     * This override saves the form instead of loading anything.
     */
    override fun loadExpenses() {
        saveInspection()
    }

    override fun onCleared() {
        super.onCleared()
        loadDisposable?.dispose()
        saveDisposable?.dispose()
    }

    fun initialize() {
        bindFormFields()
        optionChecked.value = "setup_inspection".normalize()
        optionItems.value = "setup_inspection".normalize()
        navigateBack.value = null
        loadData.value = true
        // Loading is skipped when vehicleId is null, and the form then keeps its empty values.
        vehicleId?.let(this::loadInspection)
    }

    private fun populateFormFields() {
        inspection?.also { inspection ->
            vehicleField.value = inspection.vehicle?.nameSummary
            reminderField.text = NumberParser.formatInteger(inspection.inspectionRemindDays)
            // A booking without a next inspection date shows the current date, converted with
            // toUtc.
            inspectionDateField.setDate(inspection.nextInspectionDate ?: Date().toUtc())
        }
        // refreshing fires even when no booking has been loaded.
        refreshing.call()
    }

    private fun bindFormFields() {
        vehicleField.apply {
            title = "vehicle".normalize()
            readOnly = true
        }

        reminderField.apply {
            label = "remind_me_days".normalize()
            enabled = true
            inputType = InputType.TYPE_CLASS_NUMBER
        }

        inspectionDateField.apply {
            summary = "maintenance_next_inspection_date".normalize()
            dateType = DateFormatType.date
            datePattern = "dd/MM/yyyy"
        }

        // Publishes the four items in this order: vehicle, separator, reminder, date.
        errorEvents.value = listOf(
            vehicleField,
            headerField,
            reminderField,
            inspectionDateField
        )
    }

    private fun loadInspection(vehicleId: Int) {
        // Disposing first stops an earlier load from also calling onInspectionLoaded.
        loadDisposable?.dispose()
        loadDisposable = repository.getWorkshop(vehicleId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onStart.value = true }
            .doFinally { onStart.value = false }
            .subscribe(::onInspectionLoaded, ::emitLoadError)
    }

    private fun emitLoadError(throwable: Throwable?) {
        emptyVisible.value = throwable
    }

    private fun onInspectionLoaded(inspection: InspectionBooking) {
        this.inspection = inspection
        populateFormFields()
    }

    private fun emitSaveError(throwable: Throwable?) {
        emptyVisible.value = throwable
    }

    private fun handleSaveResult(success: Boolean) {
        if (success) {
            navigateEvent.value = vehicleId
        } else {
            // A false result becomes an ApiException with UNKNOWN_ERROR, so it reaches
            // emptyVisible the same way thrown errors do.
            emptyVisible.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    fun saveInspection() {
        saveDisposable?.dispose()
        vehicleId?.also { vehicleId ->
            val remindDays = NumberParser.parseInteger(reminderField.text) ?: 0
            inspectionDateField.date?.also { date ->
                saveDisposable = repository.getInspectionsForDate(vehicleId, remindDays, date)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { loading.value = true }
                    .doFinally { loading.value = false }
                    .subscribe(::handleSaveResult, ::emitSaveError)
            } ?: run {
                // When no date is set, nothing is sent and the close event fires instead.
                closeEvent.call()
            }
        }
    }

    fun getNavigateEvent(): SingleLiveEvent<Int> = navigateEvent
}
