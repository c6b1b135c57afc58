/*
 * Drives a screen for one rental vehicle. applyState stores the vehicle, the office and the return
 * status; loadData2 then sets the labels and fetches the fault report. After that, rebuildItems
 * publishes the row list through errorEvents: the vehicle card, the odometer and comment fields,
 * and optional alarm and fault-code sections. Edit fields report text changes back here, and
 * hasChanges compares them with the stored record. Saving sends the comment and odometer through
 * submitReview, while a status change goes through updateStatus, either directly or after a review
 * succeeds. Each request runs on the io scheduler, delivers on the main thread and keeps its
 * Disposable for onCleared.
 */
package app.rental

import android.text.InputType
import api.error.ApiErrorCode
import app.fleet.report.ChargeItem
import app.fleet.report.FaultReport
import app.fleet.report.OfficeInfo
import app.fleet.report.TripSummary
import app.fleet2.ReturnStatus
import app.format.NumberParser
import app.i18n.normalize
import app.list.items.ListItemModel
import app.mapping.formattedValue
import app.rental2.RentalRepository
import app.separator.TableSeparatorAdapter
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import app.util.SingleLiveEvent
import com.tortevio.vallevel.R
import com.tortevio.unified.api.errorshandling.ApiException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.inject
import tabledetails2.TableDetailsViewModel
import tabledetails3.TableDetailsHeaderAdapter
import ui.details.DetailsItem

class RentalVehicleViewModel : TableDetailsViewModel(),
    EditTextItemListener {

    /**
     * Each request keeps its subscription here. A repeat call disposes the earlier one before
     * starting again, and onCleared disposes all of them.
     */
    private var alarmsDisposable: Disposable? = null
    /**
     * Shared by markReturned and submitReturn, so starting either one disposes any request the
     * other still has running.
     */
    private var saveDisposable: Disposable? = null
    private var submitDisposable: Disposable? = null
    private var statusDisposable: Disposable? = null
    /**
     * Null until the fault report loads; while it is null, rebuildItems adds no alarm or
     * fault-code rows.
     */
    private var faultReport: FaultReport? = null

    val readyEvent: SingleLiveEvent<Int> = SingleLiveEvent()
    val returnedEvent: SingleLiveEvent<Int> = SingleLiveEvent()
    val noChangesEvent: SingleLiveEvent<Void?> = SingleLiveEvent()
    val changesEvent: SingleLiveEvent<Void?> = SingleLiveEvent()
    val messageEvent: SingleLiveEvent<String?> = SingleLiveEvent()

    /**
     * Both are set only by applyState; reading either one before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fensaFen: OfficeInfo
    lateinit var rentalVehicle: TripSummary

    val rentalRepository: RentalRepository by inject()
    private val rentalVehicleAdapter = RentalVehicleAdapter()
    private val firstSeparator = TableSeparatorAdapter()
    private val commentField = EditTextItem(this, multiline = true)
    private val odometerField = EditTextItem(this)
    private val alarmsSeparator = TableSeparatorAdapter()
    private val alarmsTitle = TableDetailsHeaderAdapter()
    private val errorsSeparator = TableSeparatorAdapter()
    private val errorsTitle = TableDetailsHeaderAdapter()
    /**
     * Chooses the action. returned leads to marking the vehicle ready, ready leads to marking it
     * returned, and unspecified makes both the button label and submitByState do nothing.
     */
    private var rentalState: ReturnStatus = ReturnStatus.unspecified

    private fun setupFields() {
        rentalVehicleAdapter.status = rentalState
        rentalVehicleAdapter.isLast = false
        commentField.label = "${normalize("enter_comment")}:"
        commentField.focusable = true
        odometerField.label = normalize("odometer_value")
        // Allows a decimal odometer reading; the entered text is later read back with
        // NumberParser.parseDouble.
        odometerField.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        odometerField.focusable = true
    }

    private fun getCommentText(): String = commentField.text ?: ""

    private fun getOdometerText(): String = odometerField.text ?: ""

    private fun hasChanges(): Boolean {
        // Formats the stored reading the same way rebuildItems fills the field, so an untouched
        // field compares equal and only real edits count.
        if (NumberParser.formatDouble(rentalVehicle.formattedValue) != getOdometerText()) {
            return true
        }
        if (rentalVehicle.comment != getCommentText()) {
            return true
        }
        return false
    }

    private fun readyButtonText(): String {
        return when (rentalState) {
            ReturnStatus.ready -> normalize("not_ready_for_rent_action_button")
            ReturnStatus.returned -> normalize("ready_for_rent_action_button")
            else -> ""
        }
    }

    private fun updateSaveEnabled() {
        // Publishes whether the fields differ from the loaded record. It is re-evaluated on every
        // text change reported by the edit fields.
        showLoading.setValue(hasChanges())
    }

    private fun rebuildItems() {
        val items = ArrayList<ListItemModel>()
        rentalVehicleAdapter.rentalVehicle = rentalVehicle
        // Refills both fields from the record on every rebuild, so any text typed before the fault
        // report request ends is replaced.
        commentField.text = rentalVehicle.comment
        odometerField.text = NumberParser.formatDouble(rentalVehicle.formattedValue)
        items.add(rentalVehicleAdapter)
        items.add(firstSeparator)
        items.add(odometerField)
        items.add(commentField)

        val report = faultReport
        if (report != null) {
            if (report.alarms.isNotEmpty()) {
                items.add(alarmsSeparator)
                alarmsTitle.setHeaderText(normalize("alarms"))
                items.add(alarmsTitle)
                items.addAll(buildAlarmItems(report.alarms))
            }
            // Skipped when faultCodes is null or its codes list is null or empty. The header text
            // comes from the fault codes' description.
            if (report.faultCodes != null && report.faultCodes!!.codes.orEmpty().isNotEmpty()) {
                items.add(errorsSeparator)
                errorsTitle.setHeaderText(report.faultCodes!!.description)
                items.add(errorsTitle)
                items.addAll(buildErrorItems(report.faultCodes!!.codes.orEmpty()))
            }
        }

        // The whole list is replaced at once, so each rebuild must add every row again in display
        // order.
        errorEvents.value = items
    }

    private fun buildAlarmItems(alarms: List<ChargeItem>): List<ListItemModel> {
        return alarms.map {
            DetailsItem(null).apply {
                title = it.description
                value = NumberParser.formatInteger(it.amount)
                // Elvis binds tighter than the comparison, so a null amount counts as 0. For
                // example, amount 3 gets the error color, while null or 0 gets none.
                if (it.amount?.toInt() ?: 0 > 0) {
                    editableColor = R.color.error_color
                } else {
                    editableColor = null
                }
            }
        }
    }

    /**
     * Each code string becomes a row with only a title and no value.
     */
    private fun buildErrorItems(codes: List<String>): List<ListItemModel> {
        return codes.map {
            DetailsItem(null).apply {
                title = it
            }
        }
    }

    /**
     * Call applyState first, since rentalVehicle.machineId and rentalState are read here.
     */
    fun loadData2() {
        setupFields()
        optionChecked.value = normalize("details")
        optionItems.value = readyButtonText()
        navigateBack.value = normalize("save")
        // Both the success path and the error path rebuild the rows, so the list first appears
        // only when this request finishes.
        loadAlarms(rentalVehicle.machineId)
    }

    private fun loadAlarms(id: Int) {
        // Disposing the earlier load keeps a late result from an older request from replacing a
        // newer one.
        alarmsDisposable?.dispose()
        alarmsDisposable = rentalRepository.getDetails(id)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe { onStart.setValue(true) }
            .doFinally { onStart.setValue(false) }
            .subscribe({ onAlarmsLoaded(it) }, { postAlarmsError(it) })
    }

    private fun onAlarmsLoaded(data: FaultReport) {
        faultReport = data
        rebuildItems()
    }

    private fun postAlarmsError(error: Throwable) {
        // Rows are built even on failure, using whatever faultReport already holds, so editing
        // stays possible; the error is then handed to emptyVisible.
        rebuildItems()
        emptyVisible.value = error
    }

    /**
     * With pending edits, only a warning text goes out through messageEvent and the status is left
     * unchanged. With none, the status change starts right away.
     */
    override fun loadExpenses() {
        if (hasChanges()) {
            // The text names the target state: returned warns about setting ready, ready warns
            // about setting returned, and any other state sends an empty string.
            val message = when (rentalState) {
                ReturnStatus.returned -> normalize("rental_vehicle_set_ready_state_with_changes")
                ReturnStatus.ready -> normalize("rental_vehicle_set_returned_state_with_changes")
                else -> ""
            }
            messageEvent.setValue(message)
        } else {
            submitByState()
        }
    }

    fun onConfirmClicked() {
        if (hasChanges()) {
            // Which event is signalled depends on hasChanges at the moment of the click.
            changesEvent.clearValue()
        } else {
            noChangesEvent.clearValue()
        }
    }

    override fun onRefresh() {
        // Saves the edited comment and odometer without changing the return status.
        saveVehicle()
    }

    fun onReturnClicked() {
        submitByState()
    }

    fun onReadyClicked() {
        // Runs the review save first, and the status change only if that save reports success.
        markReturned()
    }

    private fun submitByState() {
        // returned submits with asReady true and ready with false; unspecified starts no request.
        when (rentalState) {
            ReturnStatus.returned -> submitReturn(true)
            ReturnStatus.ready -> submitReturn(false)
            else -> {}
        }
    }

    fun applyState(data: RentalMachineDetailsInputDataContainer?) {
        // A null container or missing member falls back to an empty OfficeInfo, an empty
        // TripSummary and the unspecified state.
        fensaFen = data?.fensaFen ?: OfficeInfo()
        rentalVehicle = data?.rentalVehicle ?: TripSummary()
        rentalState = data?.rentalVehicleType ?: ReturnStatus.unspecified
    }

    override fun onEnterPressed(viewModel: EditTextItem) {
    }

    override fun onTextChanged(viewModel: EditTextItem?, s: String?) {
        updateSaveEnabled()
    }

    private fun onReadyResult(success: Boolean) {
        if (success) {
            // Success emits the machine id through readyEvent. A false result becomes an
            // UNKNOWN_ERROR ApiException, so the screen shows it like a thrown error.
            readyEvent.setValue(rentalVehicle.machineId)
        } else {
            emptyVisible.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    private fun postSubmitError(error: Throwable) {
        emptyVisible.value = error
    }

    private fun saveVehicle() {
        submitDisposable?.dispose()
        // When parseDouble yields null, 0.0 is sent as the odometer reading.
        submitDisposable = rentalRepository.submitReview(
            rentalVehicle.machineId,
            getCommentText(),
            NumberParser.parseDouble(odometerField.text) ?: 0.0
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { hideLoading.setValue(true) }
            .doFinally { hideLoading.setValue(false) }
            .subscribe({ onReadyResult(it) }, { postSubmitError(it) })
    }

    private fun markReturned() {
        // Captured before the request, so the status sent afterwards follows the state at click
        // time. returned gives asReady true; ready or unspecified give false.
        val asReady = rentalState == ReturnStatus.returned
        saveDisposable?.dispose()
        saveDisposable = rentalRepository.submitReview(
            rentalVehicle.machineId,
            getCommentText(),
            NumberParser.parseDouble(odometerField.text) ?: 0.0
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.setValue(true) }
            .doOnEvent { _, _ -> loading.setValue(false) }
            .subscribe({ onSubmitResult(it, asReady) }, { onReturnFailed(it) })
    }

    private fun onSubmitResult(success: Boolean, asReady: Boolean) {
        if (success) {
            // doOnEvent has already cleared the loading flag here; submitReturn sets it again when
            // it subscribes.
            submitReturn(asReady)
        } else {
            emptyVisible.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    fun submitReturn(asReady: Boolean) {
        // Disposes whatever saveDisposable holds. When called from onSubmitResult, that is the
        // review request that has just succeeded.
        saveDisposable?.dispose()
        // Sends the machine id, the office id from fensaFen and asReady; asReady is the only
        // argument that differs between the two directions.
        saveDisposable = rentalRepository.updateStatus(
            rentalVehicle.machineId,
            fensaFen.officeId,
            asReady
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.setValue(true) }
            .doFinally { loading.setValue(false) }
            .subscribe({ onReturnedResult(it) }, { postReturnError(it) })
    }

    private fun onReturnFailed(error: Throwable) {
        postSubmitError(error)
    }

    private fun onReturnedResult(success: Boolean) {
        if (success) {
            // A successful status change emits the machine id through returnedEvent, whichever
            // direction was sent.
            returnedEvent.setValue(rentalVehicle.machineId)
        } else {
            emptyVisible.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    private fun postReturnError(error: Throwable) {
        emptyVisible.value = error
    }

    override fun onCleared() {
        // The subscriptions are disposed so that no pending callback writes to this view model's
        // LiveData after it is cleared.
        super.onCleared()
        alarmsDisposable?.dispose()
        saveDisposable?.dispose()
        submitDisposable?.dispose()
        statusDisposable?.dispose()
    }
}
