/*
 * Drives a ticket form: setTicketData takes the input, initializeTicket loads the ticket or starts
 * a new one, showTicket copies it into private state, publishRows rebuilds the rows and
 * publishActions sets the action flags. Call setTicketData before initializeTicket, which reads
 * the input and mode. User edits go through markEdited, which sets edited and re-evaluates the
 * save button. Each server call subscribes on the IO scheduler, reports on the main thread and
 * puts failures into emptyVisible. loadDisposable holds loads and picker lists and
 * actionDisposable holds saves and status actions, so a new call of either kind cancels the
 * previous one of that kind.
 */
package app.ticket.form

import android.graphics.Bitmap
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import api.error.ApiErrorCode
import app.fleet2.FileInfo
import app.fleet2.Priority
import app.fleet2.WorkOrderStatus
import app.machines3.ParcelableImageItem
import app.machines3.TripAssignmentList
import app.photo.ImagePicker
import app.photo.ImageResultListener
import app.separator.TableSeparatorAdapter
import app.table.radio.OnItemSelectedListener
import app.table.radio.RadioGroupAdapter
import app.table.radio.RadioGroupItem
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import app.ticket.FieldDefinition
import app.ticket.ProjectSummary
import app.ticket.StringHolder
import app.ticket.TextHolder
import app.ticket.Ticket
import app.ticket.TicketField
import app.ticket.TicketFieldGroup
import app.ticket.TicketWork
import app.ticket.api.TicketApi
import app.util.SingleLiveEvent
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.tortevio.unified.api.errorshandling.ApiException
import i18n.normalize
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.inject
import selectlocation.SelectLocationInputDataContainer
import selectlocation.SelectLocationOutputDataContainer
import tabledetails2.TableDetailsViewModel
import ui.details.DetailsItem
import ui.details.DetailsItemListener
import workorder.ErrorCodeType
import workorder.MultiSelectStringType
import workorder.ReportStandstillOnTicketDataContainer
import workorder.SelectTicketErrorCodeDataContainer
import workorder.TicketErrorCodeDataContainer
import workorder.WorkOrderActionType
import workorder.WorkOrderConfirmationData
import workorder.WorkOrderMultiSelectTicketFieldDataContainer
import workorder.WorkOrderSelectMultiSelectTicketFieldDataContainer
import workorder.WorkOrderTicketDetailsDataContainer
import workorder.WorkOrderTicketTripDetailsDataContainer
import java.io.ByteArrayOutputStream
import java.util.Date

/**
 * The create/edit ticket form and its status actions (delete, decline, accept, complete, attest,
 * reopen). Rows are published through errorEvents, the save button text through optionItems and
 * its enabled state through dialogVisible; each action has a visibility flag for its button and a
 * loading flag for its progress.
 */
class TicketDetailsViewModel : TableDetailsViewModel(), DetailsItemListener, EditTextItemListener,
    OnItemSelectedListener, ImageResultListener {

    private val ticketService: TicketApi by inject()

    // Which action buttons are shown
    val isAddingLoading = MutableLiveData<Boolean>()
    val canEdit = MutableLiveData<Boolean>()
    val hasRequiredFields = MutableLiveData<Boolean>()
    val isAssignedState = MutableLiveData<Boolean>()
    val isSavingState = MutableLiveData<Boolean>()
    val isCompletedLoading = MutableLiveData<Boolean>()
    val isPauseLoadingState = MutableLiveData<Boolean>()

    // Progress of delete, decline, accept, complete, attest and reopen
    val isStatusLoading = MutableLiveData<Boolean>()
    val isPauseState = MutableLiveData<Boolean>()
    val isAddingState = MutableLiveData<Boolean>()
    val isSuccess = MutableLiveData<Boolean>()
    val isArrivedState = MutableLiveData<Boolean>()
    val isStandstillLoading = MutableLiveData<Boolean>()

    val ticketDetailsLiveData = SingleLiveEvent<SelectLocationInputDataContainer>()
    val finishEvent = SingleLiveEvent<Void>()
    val fileItemsLiveData = SingleLiveEvent<TripAssignmentList>()
    val functionGroupLiveData = SingleLiveEvent<TicketErrorCodeDataContainer>()
    val multiSelectLiveData = SingleLiveEvent<WorkOrderMultiSelectTicketFieldDataContainer>()
    val refreshEvent = SingleLiveEvent<Void>()
    val idLiveData = SingleLiveEvent<Int>()
    val statusEventData = SingleLiveEvent<Int>()
    val statusLiveData = SingleLiveEvent<WorkOrderConfirmationData>()
    val ticketUpdatedLiveData = SingleLiveEvent<Ticket>()
    val statusIdLiveData = SingleLiveEvent<Int>()
    val fieldsLiveData = SingleLiveEvent<ReportStandstillOnTicketDataContainer>()
    val fieldEventLiveData = SingleLiveEvent<TicketField>()
    val hoursLiveData = SingleLiveEvent<Int>()
    val closeEvent = SingleLiveEvent<Void>()
    val ticketLiveData = SingleLiveEvent<Ticket>()
    val navigateBackEvent = SingleLiveEvent<Void>()
    val ticketSelectedLiveData = SingleLiveEvent<Ticket>()
    val openTicketLiveData = SingleLiveEvent<WorkOrderTicketTripDetailsDataContainer>()
    val showSaveEvent = SingleLiveEvent<Void>()

    /**
     * Set by setTicketData; ticketId falls back to its id while no loaded ticket has one.
     */
    private var input: WorkOrderTicketDetailsDataContainer? = null
    private var imagePicker: ImagePicker? = null
    private var ticket: Ticket? = null
    /**
     * Stays view unless the input asks otherwise; add mode makes the form editable and the save
     * button create a ticket.
     */
    private var mode = WorkOrderActionType.view

    private var project: ProjectSummary? = null
    private var priority = Priority.normal
    private var address: String? = null
    private var latitude: Double? = null
    private var longitude: Double? = null
    private var faultCode: String? = null
    private var functionGroup: String? = null
    private var files: MutableList<FileInfo> = mutableListOf()
    private var fields: MutableList<TicketField> = mutableListOf()
    /**
     * True after any user change since the last showTicket; it gates the save button and the
     * save-before-leaving question.
     */
    private var edited = false
    /**
     * The field whose accepted-values picker was opened last; setSelectedFieldHelper writes the
     * chosen value into it.
     */
    private var pickedField: TicketField? = null

    private var loadDisposable: Disposable? = null
    private var actionDisposable: Disposable? = null

    /**
     * Rows are kept as fields so onDetailsItemClick can match a clicked item against them.
     */
    private val nameField = EditTextItem(this)
    private val descriptionField = EditTextItem(this, true)
    private val customerRow = DetailsItem(this)
    private val locationRow = DetailsItem(this)
    private val faultCodeRow = DetailsItem(this)
    private val functionGroupRow = DetailsItem(this)
    private val standstillRow = DetailsItem(this)
    private val workLogsRow = DetailsItem(this)
    private val photosRow = DetailsItem(this)
    /**
     * Rebuilt on each publishRows in the same order as fields, so a click at index i maps to
     * fields[i].
     */
    private val fieldRows = mutableListOf<DetailsItem>()
    private val prioritySelector = RadioGroupAdapter(this)
    /**
     * Fixed order low, normal, high, urgent; setPriorityIndex indexes into it, so 0 is low, 3 is
     * urgent and 4 selects nothing.
     */
    private val priorityOptions = listOf(Priority.low, Priority.normal, Priority.high, Priority.urgent).map {
        RadioGroupItem(normalize("work_order_priority_${it.name}"), it, it.value)
    }

    /**
     * A loaded ticket whose id is -1 does not count, e.g. ticket id -1 with input id 42 gives 42;
     * no ticket and no input id gives null.
     */
    private val ticketId: Int?
        get() = ticket?.ticketId?.takeIf { it != -1 } ?: input?.ticketId

    fun setTicketData(data: WorkOrderTicketDetailsDataContainer?) {
        input = data
        mode = data?.actionType ?: WorkOrderActionType.view
        project = data?.ticketProject
        // A new list, but its TicketField objects are the template's, and field edits set their
        // value in place.
        fields = data?.ticketTemplate?.ticketFields?.toMutableList() ?: mutableListOf()
    }

    fun setImagePickerManager(picker: ImagePicker) {
        imagePicker = picker
        // Registers this as the picker's listener so photos arrive in onImageResult; onCleared
        // drops the reference.
        picker.setListener(this)
    }

    /**
     * Loads the ticket named in the input; a new ticket starts from the template and project.
     */
    fun initializeTicket() {
        prioritySelector.setTitle(normalize("work_order_priority"))
        prioritySelector.items = priorityOptions
        val id = input?.ticketId
        // Add mode, or no id to load, starts an empty form; showTicket(null) keeps the project and
        // template fields from setTicketData.
        if (mode == WorkOrderActionType.add || id == null) {
            optionChecked.value = input?.ticketTemplate?.name ?: normalize("work_order_new_ticket")
            showTicket(null)
            return
        }
        // Cancels a load or picker-list request still running before this load starts.
        loadDisposable?.dispose()
        loadDisposable = ticketService.getTicket(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onStart.value = true }
            .doFinally { onStart.value = false }
            .subscribe({ showTicket(it) }, { emptyVisible.value = it })
    }

    private fun showTicket(loaded: Ticket?) {
        ticket = loaded
        if (loaded != null) {
            optionChecked.value = loaded.summary ?: normalize("work_order_no_name")
            nameField.text = loaded.summary
            descriptionField.text = loaded.description
            // An unspecified priority shows and saves as normal.
            priority = loaded.priority.takeIf { it != Priority.unspecified } ?: Priority.normal
            address = loaded.targetAddress
            latitude = loaded.latitude
            longitude = loaded.longitude
            files = loaded.files.toMutableList()
            fields = loaded.ticketFields.toMutableList()
            // A project from the input wins; the ticket's own project is used only when none was
            // given.
            if (project == null && loaded.projectName != null) {
                project = ProjectSummary().apply {
                    projectId = loaded.projectId; machineId = loaded.assignedToMachineId; projectName = loaded.projectName
                }
            }
        }
        // A freshly shown ticket counts as unedited, so its save button starts disabled.
        edited = false
        publishRows()
        publishActions()
    }

    /**
     * In add mode always editable; otherwise the ticket must allow editing and not be attested, so
     * with no ticket loaded it is false.
     */
    private fun isEditable(): Boolean = mode == WorkOrderActionType.add || (ticket?.editAllowed == true && ticket?.attested != true)

    private fun publishRows() {
        val editable = isEditable()
        nameField.label = normalize("work_order_ticket_name")
        nameField.enabled = editable
        descriptionField.label = normalize("work_order_ticket_details_description")
        descriptionField.enabled = editable
        customerRow.title = normalize("work_order_customer")
        customerRow.value = project?.projectName
        customerRow.disclosureVisible = editable
        customerRow.clickable = editable
        locationRow.title = normalize("work_order_location")
        locationRow.value = address
        locationRow.disclosureVisible = true
        prioritySelector.setSelectedItem(priorityOptions.firstOrNull { it.value == priority })
        prioritySelector.setItemsEnabled(editable)
        faultCodeRow.title = normalize("work_order_fault_code")
        faultCodeRow.value = faultCode
        functionGroupRow.title = normalize("work_order_function_group")
        functionGroupRow.value = functionGroup
        standstillRow.title = normalize("work_order_report_standstill")
        // The standstill row opens only once both a fault code and a function group have been
        // picked.
        standstillRow.clickable = faultCode != null && functionGroup != null
        workLogsRow.title = normalize("work_order_work_logs")
        // Shows 0 while no ticket is loaded.
        workLogsRow.value = (ticket?.ticketWorks?.size ?: 0).toString()
        photosRow.title = normalize("work_order_photos")
        photosRow.value = files.size.toString()
        // Each publish makes new field rows, so only items of the latest list map back to fields.
        fieldRows.clear()
        fields.forEach { field ->
            fieldRows.add(DetailsItem(this).apply {
                // Uses the caption from the field's parsed definition, else the raw field name.
                title = definitionOf(field)?.caption ?: field.name
                value = field.value?.toString()
                disclosureVisible = editable
                clickable = editable
            })
        }

        val rows = mutableListOf(nameField, descriptionField, TableSeparatorAdapter(), customerRow, locationRow,
            prioritySelector)
        rows.addAll(fieldRows)
        // Fault code, function group, standstill and work logs exist only for a ticket already on
        // the server.
        if (ticket != null) {
            rows.addAll(listOf(TableSeparatorAdapter(), faultCodeRow, functionGroupRow, standstillRow, workLogsRow))
        }
        rows.add(photosRow)
        errorEvents.value = rows
        publishSaveButton()
    }

    private fun publishSaveButton() {
        optionItems.value = if (mode == WorkOrderActionType.add) normalize("add") else normalize("save")
        // Example: an editable ticket just loaded has edited false, so saving is off until the
        // user types or picks something; in add mode it is on at once.
        dialogVisible.value = isEditable() && (mode == WorkOrderActionType.add || edited)
    }

    private fun publishActions() {
        val status = ticket?.status
        val exists = ticket != null
        canEdit.value = exists && ticket?.editAllowed == true && status != WorkOrderStatus.archived
        // Each action flag needs a loaded ticket; with none all of them stay false.
        hasRequiredFields.value = exists && (status == WorkOrderStatus.assigned || status == WorkOrderStatus.newAssignedToUser)
        isAssignedState.value = exists && (status == WorkOrderStatus.newStatus || status == WorkOrderStatus.newAssignedToUser)
        isSavingState.value = exists && status == WorkOrderStatus.assigned
        isCompletedLoading.value = exists && status == WorkOrderStatus.completed && ticket?.attested != true
        isPauseLoadingState.value = exists && (status == WorkOrderStatus.completed || status == WorkOrderStatus.approved)
        // Must come after the flags it reads: true when any of the six action flags is set.
        isAddingLoading.value = exists && listOf(canEdit, hasRequiredFields, isAssignedState, isSavingState,
            isCompletedLoading, isPauseLoadingState).any { it.value == true }
    }

    private fun markEdited() {
        edited = true
        // Only the save button is refreshed; rows that show the change are republished by the
        // caller.
        publishSaveButton()
    }

    // Action button: save the form
    override fun loadExpenses() {
        // A blank name or no project sends nothing and raises refreshEvent instead.
        if (nameField.text.isNullOrBlank() || project == null) {
            refreshEvent.call()
            return
        }
        buttonVisible.call()
        // Add mode creates; otherwise the current status is kept, or newStatus when no ticket is
        // loaded.
        if (mode == WorkOrderActionType.add) createTicket() else saveTicket(ticket?.status ?: WorkOrderStatus.newStatus, isSuccess)
    }

    override fun onRefresh() {
        // Leaving goes through the same check as the back button, asking to save when there are
        // edits.
        navigateToNewTicket()
    }

    private fun createTicket() {
        actionDisposable?.dispose()
        // The status comes from the input when set; the created ticket is handed back through
        // ticketLiveData.
        actionDisposable = ticketService.createTicket(project?.projectId, project?.machineId, nameField.text,
            null, descriptionField.text, input?.status ?: WorkOrderStatus.newStatus, priority, false, null, null,
            address, latitude, longitude, input?.ticketTemplate?.name, fields, files)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.value = true }
            .doFinally { loading.value = false }
            .subscribe({ ticketLiveData.value = it }, { emptyVisible.value = it })
    }

    private fun saveTicket(status: WorkOrderStatus, progress: MutableLiveData<Boolean>) {
        // Without an id nothing is sent and no progress is shown.
        val id = ticketId ?: return
        actionDisposable?.dispose()
        // Sends the whole form each time, keeping the ticket's due time, so a status change also
        // saves the current edits.
        actionDisposable = ticketService.updateTicket(id, project?.projectId, project?.machineId, nameField.text,
            null, descriptionField.text, status, priority, false, ticket?.dueLocalTime, null, address,
            latitude, longitude, fields, files)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { progress.value = true; loading.value = true }
            .doFinally { progress.value = false; loading.value = false }
            .subscribe({ saved -> onDone(saved, id) }, { emptyVisible.value = it })
    }

    /**
     * Success publishes the ticket id on hoursLiveData; a false reply is reported through the same
     * error channel as a failed request.
     */
    private fun onDone(success: Boolean, id: Int) {
        if (success) hoursLiveData.value = id
        else emptyVisible.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
    }

    /**
     * Shared by the status actions: the given progress flag shows while the request runs, true
     * runs onSuccess and false reports an unknown error. It uses actionDisposable, so starting an
     * action cancels a running save.
     */
    private fun runAction(progress: MutableLiveData<Boolean>, request: io.reactivex.Single<Boolean>, onSuccess: () -> Unit) {
        actionDisposable?.dispose()
        actionDisposable = request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { progress.value = true }
            .doFinally { progress.value = false }
            .subscribe({ if (it) onSuccess() else emptyVisible.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR) },
                { emptyVisible.value = it })
    }

    // Delete: confirm, then delete
    fun publishFieldId() { ticketId?.let { idLiveData.value = it } }

    /**
     * The id comes from the confirmation raised by publishFieldId; success closes the screen
     * through closeEvent.
     */
    fun deleteTicket(id: Int) = runAction(isStatusLoading, ticketService.verifyTicket(id)) { closeEvent.call() }

    // Decline: confirm, then decline
    fun publishTicketIdEvent() { ticketId?.let { statusEventData.value = it } }

    /**
     * Success publishes the id on hoursLiveData, as the other status actions do.
     */
    fun applyHours(id: Int) = runAction(isPauseState, ticketService.checkTicket(id)) { hoursLiveData.value = id }

    // Accept: a new ticket that already has assignees belongs to someone else, so ask first
    fun refreshTicketData() {
        val current = ticket ?: return
        // Example: a new ticket with assignee list [-1] is accepted at once; with [17] the host is
        // asked first and later calls setTicketSaved.
        val others = current.status == WorkOrderStatus.newStatus && current.assignedToUsrList.any { it != -1 }
        if (others) ticketUpdatedLiveData.value = current else setTicketSaved(current)
    }

    fun setTicketSaved(accepted: Ticket) {
        val id = accepted.ticketId
        actionDisposable?.dispose()
        // The reply is a count of updated tickets: 1 counts as success, 0 as failure.
        actionDisposable = ticketService.updateTicketStatuses(listOf(id), WorkOrderStatus.assigned)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { isAddingState.value = true }
            .doFinally { isAddingState.value = false }
            .subscribe({ onDone(it > 0, id) }, { emptyVisible.value = it })
    }

    // Complete: confirm, then save with the completed status
    fun submitTicket() {
        // Only asks for confirmation; the save with completed status is retryLoadTicket.
        statusLiveData.value = WorkOrderConfirmationData(normalize("work_order_complete"),
            normalize("work_order_complete_confirmation"), normalize("work_order_complete"))
    }

    /**
     * Saves the form's current contents along with the completed status.
     */
    fun retryLoadTicket() = saveTicket(WorkOrderStatus.completed, isSuccess)

    // Attest: confirm, then attest
    fun publishTicketId() { ticketId?.let { statusIdLiveData.value = it } }

    fun loadStatusFromId(id: Int) = runAction(isArrivedState, ticketService.archiveTicket(id)) { hoursLiveData.value = id }

    // Reopen: back to the user's work
    fun refreshAfterSave() = saveTicket(WorkOrderStatus.assigned, isStandstillLoading)

    /**
     * Reports a standstill of the entered hours with the chosen fault code and function group.
     */
    fun setStandstillHours(hoursText: String, data: ReportStandstillOnTicketDataContainer) {
        val id = ticketId ?: return
        // Example: " 3 " gives 3 and is sent; "2.5", "0" or "abc" report an error without a
        // request.
        val hours = hoursText.trim().toIntOrNull()
        if (hours == null || hours <= 0) {
            emptyVisible.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
            return
        }
        runAction(isStandstillLoading, ticketService.reportFault(id, data.faultCode, data.functionGroup, hours)) {
            hoursLiveData.value = id
        }
    }

    fun clearTicketFields() {
        // Trims the name for display; this does not count as an edit.
        nameField.text = nameField.text?.trim()
        publishRows()
    }

    fun onTicketFieldSelected(field: TicketField) {
        // Clears the field in place, the clearing that onFieldClicked offers for fields without
        // accepted values.
        field.value = null
        markEdited()
        publishRows()
    }

    fun setTicketTrips(trips: List<TicketWork>) {
        // With no ticket loaded the work logs are dropped; the rows are republished either way.
        ticket?.ticketWorks = trips
        publishRows()
    }

    fun handleAssignmentChange(result: SelectLocationOutputDataContainer?) {
        // A null result, such as a cancelled picker, changes nothing.
        result ?: return
        address = result.address
        // Without coordinates both latitude and longitude become null.
        latitude = result.coordinates?.latitude
        longitude = result.coordinates?.longitude
        markEdited()
        publishRows()
    }

    fun setSelectedFieldHelper(selection: WorkOrderSelectMultiSelectTicketFieldDataContainer?) {
        // Both a chosen value and an open field are needed; otherwise nothing changes.
        val value = selection?.multiSelectTicketField?.value ?: return
        val field = pickedField ?: return
        field.value = value
        markEdited()
        publishRows()
    }

    fun handleFieldSelection(selection: SelectTicketErrorCodeDataContainer?) {
        val value = selection?.ticketErrorCode?.value ?: return
        // Fault code and function group are not part of the saved ticket, so picking them does not
        // mark the form edited; they feed the standstill report.
        when (selection.errorCodeType) {
            ErrorCodeType.faultCode -> faultCode = value
            ErrorCodeType.functionGroup -> functionGroup = value
            null -> return
        }
        publishRows()
    }

    fun setLocation(selected: ProjectSummary?) {
        selected ?: return
        project = selected
        markEdited()
        publishRows()
    }

    fun setPriorityIndex(index: Int) {
        // An index outside the options is ignored.
        priorityOptions.getOrNull(index)?.let { onItemSelected(prioritySelector, it) }
    }

    fun navigateToNewTicket() {
        // With unsaved edits the host is asked to offer saving; otherwise it just navigates back.
        if (edited) showSaveEvent.call() else navigateBackEvent.call()
    }

    override fun onDetailsItemClick(listItem: DetailsItem) {
        when (listItem) {
            customerRow -> finishEvent.call()
            // Opens even when the form is read-only, passing editability along; coordinates go
            // only when both are known.
            locationRow -> ticketDetailsLiveData.value = SelectLocationInputDataContainer(address,
                if (latitude != null && longitude != null) LatLng(latitude!!, longitude!!) else null,
                null, nameField.text, isEditable())
            faultCodeRow -> pickErrorCode(ticketService.getSortOptions(), ErrorCodeType.faultCode, faultCodeRow.title)
            functionGroupRow -> pickErrorCode(ticketService.getSearchKeywords(), ErrorCodeType.functionGroup, functionGroupRow.title)
            workLogsRow -> ticketSelectedLiveData.value = ticket
            // With no photos the camera opens; otherwise the gallery of the current files.
            photosRow -> if (files.isEmpty()) imagePicker?.openCamera() else fileItemsLiveData.value = galleryOf(files)
            standstillRow -> {
                val code = faultCode
                val group = functionGroup
                if (code != null && group != null) fieldsLiveData.value = ReportStandstillOnTicketDataContainer(code, group)
            }
            else -> fieldRows.indexOf(listItem).takeIf { it >= 0 }?.let { onFieldClicked(fields[it]) }
        }
    }

    /**
     * Fault codes and function groups come from the server; the picker opens with the loaded list.
     */
    private fun pickErrorCode(request: io.reactivex.Single<List<String>>, type: ErrorCodeType, title: String?) {
        // Shares loadDisposable with the ticket load, so opening a picker while the ticket loads
        // cancels that load.
        loadDisposable?.dispose()
        loadDisposable = request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onStart.value = true }
            .doFinally { onStart.value = false }
            .subscribe({ codes ->
                functionGroupLiveData.value = TicketErrorCodeDataContainer(
                    codes.map { code -> StringHolder().apply { value = code } }, type, title ?: "")
            }, { emptyVisible.value = it })
    }

    private fun definitionOf(field: TicketField): FieldDefinition? =
        runCatching { Gson().fromJson(field.name, FieldDefinition::class.java) }.getOrNull()

    /**
     * A field with a list of accepted values opens the picker; any other field is offered for
     * clearing.
     */
    private fun onFieldClicked(field: TicketField) {
        val definition = definitionOf(field)
        val accepted = definition?.acceptedValues.orEmpty()
        // Without accepted values the field is offered for clearing instead of a picker.
        if (accepted.isEmpty()) {
            fieldEventLiveData.value = field
            return
        }
        pickedField = field
        multiSelectLiveData.value = WorkOrderMultiSelectTicketFieldDataContainer(
            MultiSelectStringType.multiSelectString,
            accepted.map { TextHolder().apply { value = it } },
            definition?.caption ?: ""
        )
    }

    private fun galleryOf(files: List<FileInfo>): TripAssignmentList = TripAssignmentList().apply {
        // Gallery items carry only the file names.
        items = files.map { file -> ParcelableImageItem().apply { label = file.name } }
    }

    override fun onEnterPressed(item: EditTextItem) = markEdited()

    /**
     * Typing marks the form edited but does not rebuild the rows.
     */
    override fun onTextChanged(item: EditTextItem?, text: String?) = markEdited()

    override fun onItemSelected(adapter: RadioGroupAdapter, item: RadioGroupItem) {
        (item.value as? Priority)?.let {
            priority = it
            prioritySelector.setSelectedItem(item)
            markEdited()
        }
    }

    override fun onImageResult(thumbnail: Bitmap?, bitmap: Bitmap?, date: Date?) {
        // The thumbnail is preferred over the full bitmap; with neither nothing is added.
        val image = thumbnail ?: bitmap ?: return
        val bytes = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 80, bytes)
        // JPEG at quality 80, Base64 without line breaks, stored as the new file's thumbnailData;
        // the photo count updates on republish.
        files.add(FileInfo().apply { thumbnailData = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP) })
        markEdited()
        publishRows()
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels both request slots so no result reaches a cleared model.
        loadDisposable?.dispose()
        actionDisposable?.dispose()
        imagePicker = null
    }
}
