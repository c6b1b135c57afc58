/*
 * Drives a screen for booking a vehicle inspection. setInputData stores the vehicle and an
 * optional booking id. openBookInspection then builds the field list and either loads an existing
 * booking from VehicleApi or starts a new one. Each booking is copied into the six list fields by
 * bindBookingToFields, which also recomputes canBookInspection. loadExpenses starts
 * bookInspection, which checks the address, date and assigned user, sends a ViewEvent through
 * eventChannel for the first one missing, and otherwise submits the booking.
 */
package app.vehiclecontrol.inspectionbook

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.booking2.BookingWithAddress
import app.booking2.MachineMaintenance
import app.format.Clock
import app.i18n.normalize
import app.i18n.toUtc
import app.inspection.InspectionBookInput
import app.inspection.InspectionReportInput
import app.inspection.VehicleControlUsersListInputDataContainer
import app.list.items.ListItemModel
import app.mapping.hasDate
import app.mapping.nameSummary
import app.model3.MachineWithIds
import app.separator.TableSeparatorAdapter
import app.ui.datefield.DateFormatType
import app.ui.datefield.SummaryFieldItem
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import app.vehicle.api.VehicleApi
import api.error.ApiErrorCode
import com.tortevio.unified.api.errorshandling.ApiException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import tabledetails2.TableDetailsViewModel
import ui.details.DetailsItem
import ui.details.DetailsItemListener
import app.ui.datefield.SummaryFieldListener
import java.util.Date

class VehicleControlInspectionBookViewModel : TableDetailsViewModel(),
	EditTextItemListener, SummaryFieldListener, DetailsItemListener {

	/**
	 * Its machineId is what bookInspection submits; while it is null, bookInspection returns
	 * without doing anything.
	 */
	private var vehicle: MachineMaintenance? = null

	/**
	 * Taken from the input's bookingId and passed as the booking id to loadInspectionBooking; when
	 * it is null, openBookInspection starts a new booking instead.
	 */
	private var vehicleId: Int? = null
	/**
	 * Null until openBookInspection creates or loads a booking; the users list and the report
	 * button both need it.
	 */
	private var vehicleInspectionBooking: BookingWithAddress? = null

	/**
	 * Each is disposed before its request restarts and again in onCleared, so at most one load and
	 * one submit run at a time.
	 */
	private var loadBookingDisposable: Disposable? = null
	private var bookDisposable: Disposable? = null

	private val inspectionService: VehicleApi by inject()

	val canBookInspection = MutableLiveData<Boolean>()

	/**
	 * Sends are launched in viewModelScope and suspend until the view collects; receiveAsFlow
	 * gives each event to only one collector.
	 */
	private val eventChannel = Channel<ViewEvent>()
	val eventFlow = eventChannel.receiveAsFlow()

	sealed class ViewEvent {
		data class OnUpdateBookingForVehicleEvent(val vehicle: MachineMaintenance) : ViewEvent()
		data class ShowUsersListViewEvent(val inputDataContainer: VehicleControlUsersListInputDataContainer) :
			ViewEvent()

		data class ShowReportViewEvent(val inputDataContainer: InspectionReportInput) : ViewEvent()

		// When okAction is present, it runs after the message is acknowledged: the address case
		// resets the address field, and the assigned-user case opens the users list.
		data class ShowDateMissingMessageEvent(val okAction: (() -> Unit)?) : ViewEvent()
		data class ShowAddressMissingMessageEvent(val okAction: (() -> Unit)?) : ViewEvent()
		data class ShowAssignedUserMissingMessageEvent(val okAction: (() -> Unit)?) : ViewEvent()
	}

	//region load data - mapping from incoming remote data into view model entities
	private fun postBookError(throwable: Throwable) {
		// Load and submit failures both go to emptyVisible, so the view shows one error state for
		// either.
		emptyVisible.value = throwable
	}

	private fun setInspectionBooking(booking: BookingWithAddress) {
		vehicleInspectionBooking = booking
		bindBookingToFields()
	}

	private fun postUpdateError(throwable: Throwable) {
		emptyVisible.value = throwable
	}

	private fun onBookInspectionSuccess(result: Boolean) {
		// A false result becomes an unknown-error ApiException instead of a success event.
		if (result) {
			vehicle?.let { vehicle ->
				viewModelScope.launch {
					eventChannel.send(ViewEvent.OnUpdateBookingForVehicleEvent(vehicle))
				}
			}
		} else {
			emptyVisible.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
		}
	}

	//endregion

	private val vehicleField = DetailsItem(null)
	private val separatorField = TableSeparatorAdapter()
	private val addressField = EditTextItem(this, true)
	private val dateField = SummaryFieldItem(this)
	/**
	 * It is the only field whose clicks are handled. Its payload holds the selected user, which
	 * findAssignedUserSelection reads back.
	 */
	private val assignedUserField = DetailsItem(this)
	private val notesField = EditTextItem(this, true)

	private fun bindAssignedUser(assignedUser: MachineWithIds?) {
		// Detail text and payload are set together, so the name shown matches the user submitted;
		// a null user clears both.
		assignedUserField.detail = assignedUser?.getName()
		assignedUserField.payload = assignedUser
		assignedUserField.bind()
	}

	//region ui operations
	private fun updateBookButtonState() {
		val booking = vehicleInspectionBooking
		// Booking is enabled only once a booking object exists, a vehicle is set, and the booking
		// has a date.
		canBookInspection.value =
			booking != null && vehicle != null && booking.hasDate
	}
	//endregion

	private fun bindBookingToFields() {
		// With no booking nothing is copied, but refreshing and the button state are still updated
		// below.
		vehicleInspectionBooking?.let { booking ->
			vehicleField.value = booking.vehicle?.nameSummary
			addressField.text = booking.address
			dateField.setDate(booking.bookingDate)
			bindAssignedUser(booking.assignedUser)
			notesField.text = booking.notes
		}
		refreshing.call()
		updateBookButtonState()
	}

	//region ui events listener
	override fun onTextChanged(viewModel: EditTextItem?, s: String?) {}


	override fun onEnterPressed(viewModel: EditTextItem) {}

	override fun onExpandedChanged(viewModel: SummaryFieldItem, enabled: Boolean) {}

	override fun onDateChanged(viewModel: SummaryFieldItem, date: Date?) {}

	override fun onDetailsItemClick(viewModel: DetailsItem) {
		// The check is by identity; vehicleField is built without a listener, so only this field
		// reacts.
		if (viewModel === assignedUserField) {
			showUsersListView()
		}
	}

	override fun onRefresh() {}

	//endregion

	private fun bookInspection() {
		bookDisposable?.dispose()
		// Any earlier submit is cancelled first, and a missing vehicle ends the call with no
		// event.
		val vehicleId = vehicle?.machineId ?: return
		val address = addressField.text ?: ""
		val date = dateField.date
		val assignedUser = findAssignedUserSelection()
		val notes = notesField.text ?: ""

		// The checks run in the order address, date, user, and only the first gap is reported; for
		// example, an empty address with no date shows only the address message.
		if (address.isEmpty()) {
			viewModelScope.launch {
				eventChannel.send(
					ViewEvent.ShowAddressMissingMessageEvent { addressField.onReset() }
				)
			}
			return
		}
		if (date == null) {
			viewModelScope.launch {
				eventChannel.send(ViewEvent.ShowDateMissingMessageEvent(okAction = null))
			}
			return
		}

		if (assignedUser == null) {
			viewModelScope.launch {
				eventChannel.send(
					ViewEvent.ShowAssignedUserMissingMessageEvent(okAction = { showUsersListView() })
				)
			}
			return
		}

		// The fourth argument is always null here. loading stays true for the whole request and is
		// reset in doFinally on success, error or dispose.
		bookDisposable = inspectionService.submitRoute(
			vehicleId,
			address,
			date,
			null,
			assignedUser.getKey(),
			notes
		)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.doOnSubscribe { loading.value = true }
			.doFinally { loading.value = false }
			.subscribe(
				{ result -> onBookInspectionSuccess(result) },
				{ error -> postBookError(error) }
			)
	}


	//region fields initialization
	private fun initFields() {
		// Labels are localized keys resolved through normalize.
		vehicleField.title = "vehicle".normalize()
		vehicleField.readOnly = true

		addressField.label = "maintenance_inspection_address".normalize()
		dateField.summary = "maintenance_inspection_date".normalize()
		dateField.dateType = DateFormatType.dateAndTime
		// The pattern gives day/month/year followed by 24-hour time, to go with dateAndTime.
		dateField.datePattern = "dd/MM/yyyy, HH:mm"

		assignedUserField.title = "maintenance_assigned_user_for_inspection_description".normalize()
		assignedUserField.clickable = true
		assignedUserField.disclosureVisible = true
		notesField.label = "notes".normalize()

		// All six items are published as one list through the inherited errorEvents LiveData.
		errorEvents.value =
			listOf<ListItemModel>(
				vehicleField,
				separatorField,
				addressField,
				dateField,
				assignedUserField,
				notesField
			)
	}
	//endregion

	private fun showUsersListView() {
		// Both the booking and its vehicle must exist, or the request is silently dropped. The
		// current selection is passed along with the vehicle.
		vehicleInspectionBooking ?: return
		val vehicle = vehicleInspectionBooking?.vehicle ?: return

		viewModelScope.launch {
			eventChannel.send(
				ViewEvent.ShowUsersListViewEvent(
					VehicleControlUsersListInputDataContainer(
						machine = vehicle,
						selectedUser = findAssignedUserSelection()
					)
				)
			)
		}
	}

	/**
	 * loadData marks the fetch. On success the result is bound through setInspectionBooking, and
	 * on failure the error goes to postUpdateError.
	 */
	private fun loadInspectionBooking(vehicleId: Int, bookingId: Int) {
		loadBookingDisposable?.dispose()
		loadBookingDisposable =
			inspectionService.getReading(vehicleId, bookingId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe { loadData.value = true }
				.doFinally { loadData.value = false }
				.subscribe(
					{ result -> setInspectionBooking(result) },
					{ error -> postUpdateError(error) }
				)
	}

	private fun findAssignedUserSelection(): MachineWithIds? {
		return assignedUserField.payload as? MachineWithIds
	}

	//region view actions
	fun onClickReportButton() {
		// It reads the booking's vehicle, so it does nothing until a booking with a vehicle is
		// bound.
		val vehicleId = vehicleInspectionBooking?.vehicle?.machineId ?: return
		viewModelScope.launch {
			eventChannel.send(
				ViewEvent.ShowReportViewEvent(
					InspectionReportInput(machineId = vehicleId)
				)
			)
		}
	}

	fun openBookInspection() {
		initFields()

		optionItems.value = "book_inspection".normalize()
		optionChecked.value = "book_inspection".normalize()
		navigateBack.value = null
		dialogVisible.value = true

		val vin = vehicle
		val bookingId = vehicleId

		// It loads only when both values are known; for example, a vehicle with a null bookingId
		// gets a new booking.
		if (vin != null && bookingId != null) {
			loadInspectionBooking(vin.machineId, bookingId)
		} else {
			// init new booking
			vehicleInspectionBooking = BookingWithAddress()
			vehicleInspectionBooking?.vehicle = vehicle
			// A new booking starts at the current time converted to UTC, so the date field opens
			// already filled.
			val now = Clock().getCurrentDate().toUtc()
			vehicleInspectionBooking?.bookingDate = now
			bindBookingToFields()
		}
	}

	/**
	 * It only rebinds the field and does not recompute canBookInspection.
	 */
	fun setAssignedUserFromPicker(selectedAssignedUser: MachineWithIds?) {
		bindAssignedUser(selectedAssignedUser)
	}
	//endregion

	fun setInputData(inputData: InspectionBookInput?) {
		// Must run before openBookInspection, which reads both values; a null input clears them.
		vehicle = inputData?.vehicleControlVehicle
		vehicleId = inputData?.bookingId
	}

	override fun loadExpenses() {
		// This inherited hook is what starts submission on this screen.
		bookInspection()
	}

	override fun onCleared() {
		super.onCleared()
		loadBookingDisposable?.dispose()
		bookDisposable?.dispose()
	}
}
