/*
 * Backs a screen that shows, edits or adds one work-and-trip entry of a ticket as a table of two
 * time inputs, a distance field, a note, a performed date and a read-only performer name.
 * setInitialState stores the ticket, the entry and the page mode, and bindView must run after it
 * because every setup step reads that state. Each field edit calls back into this class, which
 * compares the current values with the loaded entry and posts the result to showLoading;
 * requestClose uses the same check. onRefresh sends either an update or a create request through
 * TicketApi, then merges the outcome into the held ticket and posts it on ticketLiveData.
 */
package app.workorder.ticketdetails

import android.text.InputType
import app.access.UserAccess
import app.format.NumberParser
import app.i18n.isSameDay
import app.i18n.normalize
import app.i18n.toUtc
import app.profile.fullName
import app.separator.TableSeparatorAdapter
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import app.ticket.Ticket
import app.ticket.TicketWork
import app.ticket.api.TicketApi
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import api.error.ApiErrorCode
import org.koin.core.component.inject
import app.ui.datefield.SummaryFieldListener
import app.ui.datefield.DateFormatType
import app.ui.datefield.SummaryFieldItem
import tabledetails2.TableDetailsViewModel
import timeinput.TimeInputItem
import timeinput.TimeInputListener
import ui.details.DetailsItem
import workorder.WorkOrderPageMode
import workorder.WorkOrderTicketTripDetailsDataContainer
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class TicketDetailsViewModel : TableDetailsViewModel(), EditTextItemListener, SummaryFieldListener,
    TimeInputListener {

    private val ticketService by inject<TicketApi>()
    private val sessionStore by inject<UserAccess>()

    /**
     * Both stay null until setInitialState runs. In add mode trip remains null, so every reader
     * below falls back to zero, an empty string or the current date.
     */
    private var ticket: Ticket? = null
    private var trip: TicketWork? = null
    private var mode = WorkOrderPageMode.view

    /**
     * Kept so that a repeated save disposes the request still in flight, and so that onCleared can
     * dispose both.
     */
    private var createTripDisposable: Disposable? = null
    private var updateTripDisposable: Disposable? = null

    val ticketLiveData = SingleLiveEvent<Ticket>()
    val closeEvent = SingleLiveEvent<Void?>()
    val unsavedChangesEvent = SingleLiveEvent<Void?>()

    /**
     * Each field is built with this class as its listener, so user edits reach onValueChanged,
     * onTextChanged and onDateChanged, which refresh the dirty state.
     */
    private val spentTimeField = TimeInputItem(this)
    private val tripTimeField = TimeInputItem(this)
    private val tripLengthField = EditTextItem(this)
    private val separator1 = TableSeparatorAdapter()
    private val descriptionField = EditTextItem(this, true)
    private val separator2 = TableSeparatorAdapter()
    private val performedDateField = SummaryFieldItem(this)
    private val performedBy = DetailsItem(null)

    private fun getDescription(): String = descriptionField.text ?: ""
    /**
     * A cleared field never yields null here. For example, an empty or unparsable trip length
     * becomes 0.0, and a missing date becomes the current moment.
     */
    private fun getPerformedDate(): Date = performedDateField.date ?: Date()
    private fun getSpentTime(): Int = spentTimeField.value
    private fun getTripTime(): Int = tripTimeField.value
    private fun getTripLength(): Double = NumberParser.parseDouble(tripLengthField.text) ?: 0.0

    /**
     * Reads mode, so setInitialState must be called first. Only the two time inputs are made
     * read-only in view mode.
     */
    private fun initializeFields() {
        tripTimeField.setTitle("work_order_trip_time".normalize())
        tripTimeField.setReadOnly(mode == WorkOrderPageMode.view)

        spentTimeField.setTitle("work_order_spent_time".normalize())
        spentTimeField.setReadOnly(mode == WorkOrderPageMode.view)

        tripLengthField.label = "work_order_ticket_details_trip_length".normalize()
        tripLengthField.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // The trip length can hold at most 8 characters.
        tripLengthField.maxLength = 8
        tripLengthField.secondaryLimit = 1
        descriptionField.label = "work_order_ticket_details_description".normalize()
        performedDateField.summary = "work_order_ticket_details_performed_date".normalize()
        // populateFields replaces this value with the entry's own date, or with the current date.
        performedDateField.setDate(Date().toUtc())
        performedDateField.dateType = DateFormatType.date
        performedDateField.datePattern = "dd/MM/yyyy"
        performedDateField.editable = true
        performedBy.title = "work_order_ticket_details_performed_by".normalize()
        performedBy.disclosureVisible = false
        performedBy.clickable = false
        performedBy.readOnly = true
        // The order of this list is the order in which the rows are shown.
        errorEvents.value = listOf(
            tripTimeField,
            spentTimeField,
            tripLengthField,
            separator1,
            descriptionField,
            separator2,
            performedDateField,
            performedBy,
        )
    }

    override fun loadExpenses() {
    }

    // True when any edited value differs from the loaded trip.
    private fun isDirty(): Boolean {
        // Each check uses the same defaults as the getters. With a null trip and 1.5 entered as
        // the trip length, 0.0 != 1.5, so the form counts as changed.
        if ((trip?.tripSeconds ?: 0) != getTripTime()) return true
        if ((trip?.workSeconds ?: 0) != getSpentTime()) return true
        if ((trip?.distanceKm ?: 0.0) != getTripLength()) return true
        if ((trip?.note ?: "") != getDescription()) return true
        // Compared by calendar day only, so a differing time of day does not mark the form as
        // changed.
        if (!(trip?.performedDate ?: Date()).isSameDay(getPerformedDate())) return true
        return false
    }

    private fun updateDirtyState() {
        showLoading.value = isDirty()
    }

    override fun onTextChanged(viewModel: EditTextItem?, text: String?) {
        updateDirtyState()
    }

    override fun onExpandedChanged(viewModel: SummaryFieldItem, focused: Boolean) {
    }

    override fun onEnterPressed(viewModel: EditTextItem) {
        updateDirtyState()
    }

    /**
     * Picks which of the two events to signal, so unsaved edits are not dropped without notice.
     */
    fun requestClose() {
        if (isDirty()) {
            unsavedChangesEvent.clearValue()
        } else {
            closeEvent.clearValue()
        }
    }

    private fun refreshToolbarTitle() {
        when (mode) {
            WorkOrderPageMode.add -> {
                optionChecked.value = "work_order_ticket_details_new_trip".normalize()
            }

            WorkOrderPageMode.edit -> {
                // Edit and view show the same title, with "-" when no ticket was given.
                optionChecked.value = ticket?.summary ?: "-"
            }

            WorkOrderPageMode.view -> {
                optionChecked.value = ticket?.summary ?: "-"
            }

            else -> {}
        }
    }

    private fun refreshActionButtons() {
        when (mode) {
            WorkOrderPageMode.view -> {
                // In view mode no action text is set. In add mode showLoading starts as true, and
                // the first field edit overwrites it with the real dirty state.
                navigateBack.value = null
            }

            WorkOrderPageMode.edit -> {
                navigateBack.value = "save".normalize()
                showLoading.value = false
            }

            WorkOrderPageMode.add -> {
                navigateBack.value = "add".normalize()
                showLoading.value = true
            }

            else -> {}
        }
    }

    private fun persistNewTrip(
        ticketId: Int,
        workSeconds: Int,
        tripSeconds: Int,
        distanceKm: Double,
        note: String?,
        date: Date,
    ) {
        // Disposing first means only the latest create request can append to the ticket.
        createTripDisposable?.dispose()
        createTripDisposable =
            ticketService.addTicketLog(ticketId, workSeconds, tripSeconds, distanceKm, note ?: "", date)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { hideLoading.value = true }
                .doFinally { hideLoading.value = false }
                .subscribe(
                    { ticketTrip ->
                        val logs = ticket?.ticketWorks?.toMutableList() ?: mutableListOf()
                        logs.add(ticketTrip)
                        ticket?.ticketWorks = logs
                        ticketLiveData.value = ticket
                    },
                    { error -> emptyVisible.value = error }
                )
    }

    private fun persistTripChanges(
        ticketWorkId: Int,
        workSeconds: Int,
        tripSeconds: Int,
        distanceKm: Double,
        note: String?,
        performedDate: Date,
    ) {
        updateTripDisposable?.dispose()
        updateTripDisposable =
            ticketService.addTicketRecord(ticketWorkId, workSeconds, tripSeconds, distanceKm, note ?: "", performedDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { hideLoading.value = true }
                .doFinally { hideLoading.value = false }
                .subscribe(
                    { isSuccess ->
                        if (isSuccess) {
                            // When the ticket has no entry list, nothing is changed or posted,
                            // even though the request succeeded.
                            ticket?.ticketWorks?.let { works ->
                                works.forEach {
                                    // Every entry whose id matches the loaded trip is overwritten,
                                    // not only the first match.
                                    if (it.ticketWorkId == trip?.ticketWorkId) {
                                        // These values are taken from the arguments that were
                                        // sent, not read from the fields when the response arrives.
                                        it.workSeconds = workSeconds
                                        it.tripSeconds = tripSeconds
                                        it.distanceKm = distanceKm
                                        it.note = note ?: ""
                                        it.performedDate = performedDate
                                    }
                                }
                                ticketLiveData.value = ticket
                            }
                        } else {
                            // A false reply is reported through the same error path as a failed
                            // request, using the unknown-error code.
                            emptyVisible.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
                        }
                    },
                    { error -> emptyVisible.value = error },
                )
    }

    private fun populateFields() {
        tripTimeField.setValue(trip?.tripSeconds ?: 0)
        spentTimeField.setValue(trip?.workSeconds ?: 0)
        tripLengthField.text = NumberParser.formatDouble(trip?.distanceKm)
        descriptionField.text = trip?.note
        performedDateField.setDate(trip?.performedDate ?: Date())
        // The entry's recorded performer is used first, then the full name of the current session,
        // then an empty string. In add mode this usually shows the current user.
        val name = trip?.performedByName
            ?: sessionStore.userSession?.let { it.fullName }
            ?: ""
        performedBy.value = name
        refreshing.clearValue()
    }

    override fun onValueChanged(viewModel: TimeInputItem, value: Int?) {
        updateDirtyState()
    }

    override fun onDateChanged(viewModel: SummaryFieldItem, date: Date?) {
        updateDirtyState()
    }

    /**
     * The fields must be configured before populateFields fills them, because initializeFields
     * sets a date that populateFields replaces.
     */
    fun bindView() {
        initializeFields()
        refreshToolbarTitle()
        refreshActionButtons()
        populateFields()
    }

    fun setInitialState(dataContainer: WorkOrderTicketTripDetailsDataContainer?) {
        ticket = dataContainer?.ticket
        trip = dataContainer?.ticketTrip
        // A missing container or missing action type leaves the screen read-only in view mode.
        mode = dataContainer?.actionType ?: WorkOrderPageMode.view
    }

    // Saves the trip: updates it in edit mode, creates it in add mode.
    override fun onRefresh() {
        when (mode) {
            WorkOrderPageMode.edit -> {
                buttonVisible.clearValue()
                // The -1 id is only a fallback for when no trip or ticket was given. Work time
                // comes from the spent-time field and trip time from the trip-time field, matching
                // the parameter order.
                persistTripChanges(trip?.ticketWorkId ?: -1, getSpentTime(), getTripTime(), getTripLength(), getDescription(), getPerformedDate())
            }

            WorkOrderPageMode.add -> {
                buttonVisible.clearValue()
                persistNewTrip(ticket?.ticketId ?: -1, getSpentTime(), getTripTime(), getTripLength(), getDescription(), getPerformedDate())
            }

            else -> {}
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes pending requests so their callbacks no longer write to this ViewModel after it
        // is cleared.
        createTripDisposable?.dispose()
        updateTripDisposable?.dispose()
    }
}
