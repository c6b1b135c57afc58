/*
 * Runs the form that books a workshop service for one vehicle, or updates an existing booking.
 * setInputData stores the vehicle, booking id, notes and service type; initialize then labels the
 * fields, fixes the mode and loads the service details. When they arrive, the loaded or a new
 * draft is copied into the field items, and refreshFormSections rebuilds the row list from the
 * mode, the planned/unplanned checkbox and whether service setup is enabled. bookService, run from
 * loadExpenses, checks the fields in a fixed order and sends the booking. Dialogs and navigation
 * go out as ViewModelEvents through a rendezvous channel read as actionEventFlow.
 */
package servicebook

import android.text.InputType
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.booking2.MachineMaintenance
import app.booking2.ServiceBooking
import app.booking2.WorkshopBooking
import app.vehicle.api.VehicleApi
import com.tortevio.vallevel.R
import com.tortevio.unified.api.errorshandling.ApiException
import ui.details.DetailsItem
import ui.details.DetailsItemListener
import app.fleet2.ServiceType
import app.model.HighlightedText
import i18n.normalize
import app.i18n.toUtc
import tablebooking.BookingSectionItem
import app.inspection.ServiceBookInput
import app.inspection.ServiceReportInput
import app.inspection.VehicleControlUsersListInputDataContainer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import app.list.items.ListItemModel
import app.vehicle2.ServiceBookingLoader
import app.mapping.hasDate
import app.mapping.needsAttention
import app.mapping.nameSummary
import app.model3.MachineWithIds
import org.koin.core.component.inject
import app.separator.TableSeparatorAdapter
import app.ui.datefield.SummaryFieldListener
import app.ui.datefield.DateFormatType
import app.ui.datefield.SummaryFieldItem
import app.tablecheck.CheckAdapter
import app.tablecheck.CheckListener
import tabledetails2.TableDetailsViewModel
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import app.table.details.AdvancedTextItem
import app.table.details.ItemClickListener
import java.util.Date

class VehicleControlServiceBookViewModel : TableDetailsViewModel(), EditTextItemListener,
	SummaryFieldListener, DetailsItemListener, ItemClickListener, CheckListener {
	
	private val bookingRepository: VehicleApi by inject()
	
	private val maintenanceService: ServiceBookingLoader by inject()
	
	/**
	 * True only when the form was opened for an existing booking and the current draft has a date.
	 */
	val bookingEnabled = MutableLiveData<Boolean>()
	
	/**
	 * Rendezvous: each send suspends until the collector takes the event, so every send here is
	 * launched in viewModelScope.
	 */
	private val actionEventChannel = Channel<ViewModelEvent>(Channel.RENDEZVOUS)
	
	val actionEventFlow = actionEventChannel.receiveAsFlow()
	
	private val vehicleSelector = DetailsItem(null) // Vehicle selector
	
	private val vehicleCard = TableSeparatorAdapter()
	
	/**
	 * Checked means planned; resolveServiceType reads this checkbox, so after applyBookingDraft
	 * the checkbox, not the draft, decides the service type.
	 */
	private val serviceTypeSelector = CheckAdapter(this) // Unplanned or Planned service selector
	
	/**
	 * Shown instead of the checkbox when an existing booking is edited.
	 */
	private val plannedBookingInfo = BookingSectionItem() // Information about the selected service type
	
	private val setupButton = AdvancedTextItem(this) // Shows service setup dialog
	
	/**
	 * Shown in creation mode when planned is chosen and a previous planned booking exists.
	 */
	private val activeBookingWarning = BookingSectionItem()
	
	private val serviceInfo = TableSeparatorAdapter()
	
	private val workshopNameField = EditTextItem(this) // Workshop name field
	
	private val workshopPhoneField = EditTextItem(this) // Workshop phone field
	
	private val workshopAddressField = EditTextItem(this, true) // Workshop address field
	
	private val dateTimeField = SummaryFieldItem(this) // Start date field
	
	private val assignedUserField = DetailsItem(this) // Selects responsible user for booking
	
	private val notesField = EditTextItem(this, true) // Booking notes
	
	/**
	 * Taken from the input's notes and used as the notes of a newly created draft.
	 */
	private var vehicleTitle: String? = null
	
	private var bookingId: Int? = null // Booking to edit, if any
	
	private var vehicle = MachineMaintenance()
	
	private var serviceType = ServiceType.unplanned
	
	/**
	 * Starts equal to hasBookingId, and becomes true in creation mode when the checkbox switches
	 * the form to a previous planned booking.
	 */
	private var isUpdatingBooking = false
	
	private var bookingDraft = WorkshopBooking()
	
	/**
	 * The vehicle's existing planned booking returned by the loader, or null when there is none.
	 */
	private var previousBookingDraft: WorkshopBooking? = null
	
	/**
	 * Fixed in initialize from bookingId; it selects update mode for the rest of the screen's
	 * life.
	 */
	private var hasBookingId = false
	
	/**
	 * Starts as the loaded booking's needsAttention value and becomes true through
	 * onServiceSetupEnabled; a planned booking is refused while it is false.
	 */
	private var isServiceSetupEnabled = false
	
	private var pendingDisposable: Disposable? = null
	
	private var bookingDisposable: Disposable? = null
	
	private var scheduleDisposable: Disposable? = null
	
	override fun loadExpenses() {
		// Submitting the form runs through this override.
		bookService()
	}
	
	override fun onRefresh() {}
	
	sealed class ViewModelEvent {
		
		data class ShowSetupViewEvent(val machineId: Int) : ViewModelEvent()
		
		data class ShowDateMissingMessageEvent(val okAction: (() -> Unit)?) : ViewModelEvent()
		
		data class ShowWorkshopNameMissingMessageEvent(val okAction: (() -> Unit)?) : ViewModelEvent()
		
		data class ShowNotesMissingMessageEvent(val okAction: (() -> Unit)?) : ViewModelEvent()
		
		data class ShowServiceSetupMissingMessageEvent(val okAction: (() -> Unit)?) : ViewModelEvent()
		
		data class ShowAssignedUserMissingMessageEvent(val okAction: (() -> Unit)?) : ViewModelEvent()
		
		data class ShowReportViewEvent(val inputDataContainer: ServiceReportInput) : ViewModelEvent()
		
		data class ShowUsersListViewEvent(val inputDataContainer: VehicleControlUsersListInputDataContainer) : ViewModelEvent()
		
		data class OnUpdateBookingForVehicleEvent(val vehicle: MachineMaintenance) : ViewModelEvent()
		
		data class OnDeleteBookingForVehicleEvent(val vehicle: MachineMaintenance) : ViewModelEvent()
		
		data class ShowDeleteBookingConfirmationMessage(var yesAction: (() -> Unit)?) : ViewModelEvent()
	}
	
	fun setInputData(input: ServiceBookInput?) {
		// A null input gives an empty vehicle, no booking id, no notes and an unplanned service
		// type.
		vehicle = input?.vehicleControlVehicle ?: MachineMaintenance()
		
		bookingId = input?.bookingId
		
		vehicleTitle = input?.notes
		
		serviceType = input?.serviceType ?: ServiceType.unplanned
	}
	
	fun initialize(
	) {
		populateFormFields()
		
		optionChecked.value = normalize("book_service")
		
		optionItems.value = normalize("book_service")
		
		navigateBack.value = null
		
		dialogVisible.value = true
		
		// Needs setInputData to have run first; otherwise bookingId is still null and the form
		// opens in creation mode.
		hasBookingId = (bookingId != null)
		
		isUpdatingBooking = hasBookingId
		
		// The label is set now, before the load, and again each time the sections are rebuilt.
		updateSubmitLabel()
		
		loadVehicleMaintenance()
	}
	
	private fun populateFormFields() {
		vehicleSelector.title = normalize("vehicle")
		vehicleSelector.readOnly = true
		serviceTypeSelector.title = normalize("maintenance_service_schedule_next")
		serviceTypeSelector.subtitle = normalize("maintenance_service_schedule_update_description")
		setupButton.titleText = normalize("maintenance_service_setup_disabled")
		setupButton.valueText = normalize("maintenance_service_setup_click_to_enable")
		setupButton.iconResId = R.drawable.icon_fail
		setupButton.showDisclosure = true
		setupButton.enabled = true
		
		activeBookingWarning.setText(
			normalize("maintenance_service_active_planned_booking_exists") + "\n"
				+ normalize("maintenance_service_active_planned_booking_exists_description")
		)
		
		activeBookingWarning.setHighlights(
			listOf(
				HighlightedText(
					normalize("maintenance_service_active_planned_booking_exists"),
					shouldBold = true
				)
			)
		)
		
		workshopNameField.label = normalize("maintenance_workshop_name")
		workshopPhoneField.label = normalize("maintenance_workshop_phone")
		workshopPhoneField.inputType = InputType.TYPE_CLASS_PHONE
		
		workshopAddressField.label = normalize("maintenance_workshop_address")
		dateTimeField.summary = normalize("maintenance_service_starts")
		dateTimeField.editable = true
		dateTimeField.dateType = DateFormatType.dateAndTime
		
		dateTimeField.datePattern = "dd/MM/yyyy, HH:mm"
		
		assignedUserField.title = normalize("maintenance_assigned_user_for_service_description")
		assignedUserField.clickable = true
		assignedUserField.disclosureVisible = true
		notesField.label = normalize("notes")
	}
	
	private fun loadVehicleMaintenance() {
		// The loader is disposed before a new load starts, as it is in onCleared.
		maintenanceService.dispose()
		
		loading.value = true
		
		// The success callback receives the service details plus the current and the previous
		// booking drafts; a failure goes to handleBookingError, which also clears loading.
		maintenanceService.loadServiceDetails(
			vehicle.machineId,
			bookingId,
			::onVehicleLoaded,
			::handleBookingError
		) // Apply API response to form sections
	}
	
	private fun onVehicleLoaded(
		serviceBooking: ServiceBooking,
		draft: WorkshopBooking?,
		previousDraft: WorkshopBooking?
	) {
		loading.value = false
		
		// With no draft from the server, a new one is built from the input: this vehicle, the
		// input's service type, its notes and the current time in UTC.
		bookingDraft = draft ?: createBookingDraft()
		previousBookingDraft = previousDraft
		
		isServiceSetupEnabled = serviceBooking.needsAttention
		
		applyBookingDraft()
	}
	
	private fun applyBookingDraft() {
		vehicleSelector.value = bookingDraft.vehicle?.nameSummary
		workshopNameField.text = bookingDraft.workshopName
		
		workshopPhoneField.text = bookingDraft.workshopPhone
		
		workshopAddressField.text = bookingDraft.workshopAddress
		
		// The date field displays with the pattern "dd/MM/yyyy, HH:mm" set in populateFormFields.
		dateTimeField.setDate(bookingDraft.bookingDate)
		
		serviceTypeSelector.checked = (bookingDraft.serviceType == ServiceType.planned)
		
		notesField.text = bookingDraft.notes
		
		updateAssignedUser(bookingDraft.assignedUser) // Update user and disclosure view
		
		// Rebuilding the rows after the fields are set lets the checkbox just set decide which
		// rows appear.
		refreshFormSections() // Update list of form items based on above properties
	}
	
	private fun bookService() {
		// Any earlier submission still running is disposed before the fields are read.
		bookingDisposable?.dispose()
		
		val name = workshopNameField.text ?: ""
		
		val phone = workshopPhoneField.text ?: ""
		
		val address = workshopAddressField.text ?: ""
		
		val date = dateTimeField.date
		
		val user = getAssignedUser()
		
		val type = resolveServiceType()
		
		val notes = notesField.text ?: ""
		
		// Only the first failing check is reported: planned with setup disabled, then the workshop
		// name, date, assigned user and notes. For example, a planned booking without setup and
		// with an empty name shows only the setup message, whose OK action opens the setup screen.
		if (type == ServiceType.planned && !isServiceSetupEnabled) {
			viewModelScope.launch {
				actionEventChannel.send(ViewModelEvent.ShowServiceSetupMissingMessageEvent(::showServiceSetupView))
			}
			
			return
		}
		
		if (name.isEmpty()) { // Validate workshop name
			viewModelScope.launch {
				// OK on this message resets the name field through its onReset.
				actionEventChannel.send(ViewModelEvent.ShowWorkshopNameMissingMessageEvent(workshopNameField::onReset))
			}
			
			return
		}
		
		if (date == null) { // Validate date
			viewModelScope.launch {
				actionEventChannel.send(ViewModelEvent.ShowDateMissingMessageEvent(null))
			}
			
			return
		}
		
		if (user == null) { // Validate selected user
			viewModelScope.launch {
				actionEventChannel.send(ViewModelEvent.ShowAssignedUserMissingMessageEvent(::showUsersListView))
			}
			
			return
		}
		
		if (notes.isEmpty()) { // Validate notes
			viewModelScope.launch {
				actionEventChannel.send(ViewModelEvent.ShowNotesMissingMessageEvent(notesField::onReset))
			}
			
			return
		}
		
		// The booking's service title is the localized planned or unplanned label, chosen from the
		// checkbox.
		val service = if (type == ServiceType.planned) normalize("planned_service")
		else normalize("unplanned_service")
		
		bookingDisposable = bookingRepository
			.createWorkshopBooking(
				vehicle.machineId,
				bookingId ?: bookingDraft.bookingId?.takeIf { isUpdatingBooking }, // the planned booking shown for update; null for booking creation
				name,
				address,
				phone,
				type,
				date,
				null,
				service,
				user.id,
				notes
			)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.doOnSubscribe { loading.value = true }
			.doFinally { loading.value = false }
			.subscribe(
				{ isSuccessful -> handleBookServiceResult(isSuccessful) },
				{ error -> showError(error) }
			)
	}
	
	fun onReportClick() {
		viewModelScope.launch {
			actionEventChannel.send(
				ViewModelEvent.ShowReportViewEvent(
					ServiceReportInput(
						vehicle.machineId,
						bookingId, // Show report of existing booking
						resolveServiceType()
					)
				)
			)
		}
	}
	
	private fun getAssignedUser(): MachineWithIds? {
		// A payload that is missing or not a MachineWithIds counts as no assigned user, which
		// fails the user check in bookService.
		return assignedUserField.payload as? MachineWithIds
	}
	
	private fun updateAssignedUser(user: MachineWithIds?) {
		assignedUserField.detail = user?.name
		assignedUserField.payload = user
		// The row is rebound so the new name shows at once.
		assignedUserField.bind()
	}
	
	private fun refreshFormSections() {
		val currentType = resolveServiceType()
		
		// The info row's text and bold title follow the checkbox, even though it is only shown in
		// update mode.
		if (currentType == ServiceType.planned) {
			plannedBookingInfo.setText(
				normalize("planned_service") + "\n"
					+ normalize("maintenance_service_planned_booking_description")
			)
			plannedBookingInfo.setHighlights(
				listOf(
					HighlightedText(
						normalize("planned_service"),
						shouldBold = true
					)
				)
			)
		} else {
			plannedBookingInfo.setText(
				normalize("unplanned_service") + "\n"
					+ normalize("maintenance_service_unplanned_booking_description")
			)
			plannedBookingInfo.setHighlights(
				listOf(
					HighlightedText(
						normalize("unplanned_service"),
						shouldBold = true
					)
				)
			)
		}
		
		// Worked order for creation mode, planned, a previous booking present and setup disabled:
		// vehicle selector, vehicle card, checkbox, active booking warning, setup button, service
		// info, then the seven input rows.
		val sections = mutableListOf<ListItemModel>(vehicleSelector, vehicleCard)
		
		if (hasBookingId) { // Show service type info in update mode
			sections.add(plannedBookingInfo)
		} else { // Show service type selector in creation mode
			sections.add(serviceTypeSelector)
			
			if (currentType == ServiceType.planned && previousBookingDraft != null) // Warn about an existing planned booking
				sections.add(activeBookingWarning)
		}
		
		if (currentType == ServiceType.planned && !isServiceSetupEnabled) sections.add(setupButton)
		
		sections.addAll(
			listOf(
				serviceInfo,
				workshopNameField,
				workshopAddressField,
				workshopPhoneField,
				dateTimeField,
				assignedUserField,
				notesField
			)
		) // Display rest of items
		
		// The rows reach the screen through errorEvents, and the label and enabled flag are
		// recomputed after them.
		errorEvents.value = sections
		
		updateSubmitLabel()
		
		updateBookingEnabled()
	}
	
	private fun updateBookingEnabled() {
		bookingEnabled.value = hasBookingId && bookingDraft.hasDate
	}
	
	private fun updateSubmitLabel() {
		// optionItems holds the submit button's label: update in update mode, book service
		// otherwise.
		if (isUpdatingBooking) optionItems.value = normalize("maintenance_update_booking")
		else optionItems.value = normalize("book_service")
	}
	
	private fun resolveServiceType(): ServiceType {
		return if (serviceTypeSelector.checked) ServiceType.planned else ServiceType.unplanned
	}
	
	private fun createBookingDraft(): WorkshopBooking {
		return WorkshopBooking().also {
			it.vehicle = vehicle
			
			it.serviceType = serviceType
			
			it.notes = vehicleTitle
			
			it.bookingDate = Date().toUtc()
		}
	}
	
	override fun onCheckChanged(viewModel: CheckAdapter, checked: Boolean) {
		// The checked argument is not read; the new state is taken from the checkbox through
		// resolveServiceType.
		val scheduled = previousBookingDraft // Existing planned booking, if any
		
		if (scheduled != null && resolveServiceType() == ServiceType.planned) { // Show existing planned booking and switch to update mode
			// The previous booking replaces the draft and is copied into the fields, so its id is
			// sent on submit.
			bookingDraft = scheduled
			
			isUpdatingBooking = true
			
			applyBookingDraft()
		} else isUpdatingBooking = hasBookingId
		
		refreshFormSections()
	}
	
	override fun onDetailsItemClick(viewModel: DetailsItem) {
		// Compared by identity, since only the assigned user row opens the users list.
		if (viewModel === assignedUserField) showUsersListView()
	}
	
	fun onAssignedUserChanged(user: MachineWithIds?) {
		updateAssignedUser(user)
	}
	
	/**
	 * After setup is enabled the setup button leaves the list and planned bookings pass the first
	 * check in bookService.
	 */
	fun onServiceSetupEnabled() {
		isServiceSetupEnabled = true
		
		refreshFormSections()
	}
	
	override fun onItemClick(viewModel: AdvancedTextItem) {
		if (viewModel === setupButton) showServiceSetupView()
	}
	
	override fun onExpandedChanged(viewModel: SummaryFieldItem, focused: Boolean) {}
	
	override fun onDateChanged(viewModel: SummaryFieldItem, date: Date?) {}
	
	override fun onTextChanged(viewModel: EditTextItem?, text: String?) {}
	
	override fun onEnterPressed(viewModel: EditTextItem) {}
	
	private fun handleBookingError(it: Throwable) {
		loading.value = false
		
		showError(it)
	}
	
	private fun handleBookServiceResult(it: Boolean) {
		// On success the screen is told the vehicle's booking changed; the form itself is not
		// reloaded.
		if (it) {
			viewModelScope.launch {
				actionEventChannel.send(ViewModelEvent.OnUpdateBookingForVehicleEvent(vehicle))
			} // Update booking for maintenance view
		} else showError(ApiException.unknownError())
	}
	
	private fun showServiceSetupView() {
		val draftVehicle = bookingDraft.vehicle
		
		// With no vehicle on the draft, no setup screen is opened.
		if (draftVehicle != null) {
			viewModelScope.launch {
				actionEventChannel.send(ViewModelEvent.ShowSetupViewEvent(draftVehicle.machineId))
			}
		}
	}
	
	private fun showUsersListView() {
		val draftVehicle = bookingDraft.vehicle
		
		// The users list gets the draft's vehicle and the current assignee; with no vehicle on the
		// draft nothing is sent.
		if (draftVehicle != null) {
			viewModelScope.launch {
				actionEventChannel.send(
					ViewModelEvent.ShowUsersListViewEvent(
						VehicleControlUsersListInputDataContainer(
							draftVehicle,
							getAssignedUser()
						)
					)
				)
			}
		}
	}
	
	private fun showError(it: Throwable) {
		// Errors reach the screen through emptyVisible, which carries the throwable.
		emptyVisible.value = it
	}
	
	override fun onCleared() {
		super.onCleared()
		
		// Every load and request still running is released when the view model is cleared.
		pendingDisposable?.dispose()
		
		maintenanceService.dispose()
		
		bookingDisposable?.dispose()
		
		scheduleDisposable?.dispose()
	}
}
