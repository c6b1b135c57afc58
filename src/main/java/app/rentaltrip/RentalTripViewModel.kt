/*
 * Drives the rental trip form in add, edit or view mode. setNavigationArgs must run before
 * loadScreen, which sets the title and buttons for the mode, chooses which fields are enabled,
 * sets the labels, and fills the fields from the trip or from the given dates. The action
 * (onRefresh) requires a distance above zero, then registers a new trip in add mode or submits the
 * existing one in edit mode. Create, update and delete each keep their own disposable, which a new
 * call replaces and onCleared disposes. A true result emits the form's date on the matching event,
 * and a false one posts a generic ApiException to emptyVisible.
 */
package app.rentaltrip

import android.text.InputType
import androidx.lifecycle.MutableLiveData
import app.access.UserAccess
import app.format.NumberParser
import app.fleet2.UsageType
import app.i18n.normalize
import app.i18n.toUtc
import app.i18n.truncateSeconds
import app.journal.entity.Trip
import app.list.items.ListItemModel
import app.mapping.TripFormatting
import app.option.OptionAdapter
import app.option.OptionListener
import app.option.Side
import app.overview.EditableTextItem
import app.separator.SeparatorSize
import app.separator.TableSeparatorAdapter
import app.ui.datefield.SummaryFieldListener
import app.ui.datefield.SummaryFieldItem
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import app.util.SingleLiveEvent
import app.analytics.AnalyticsApi
import api.error.ApiErrorCode
import com.tortevio.vallevel.R
import com.tortevio.unified.api.errorshandling.ApiException
import java.util.Date
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import rental.api.RentalCarApi
import tabledetails.LineHeaderItem
import tabledetails2.TableDetailsViewModel
import ui.details.DetailsItem
import ui.details.DetailsItemListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class RentalTripViewModel : TableDetailsViewModel(), EditTextItemListener, SummaryFieldListener, DetailsItemListener, OptionListener {

    /**
     * Each of these three emits the form's trip date after a successful create, update or delete.
     */
    val createdDate = SingleLiveEvent<Date>()
    val updatedDate = SingleLiveEvent<Date>()
    val deletedDate = SingleLiveEvent<Date>()

    /**
     * Emitted by loadExpenses with the trip's id.
     */
    val vehicleId = SingleLiveEvent<Int>()
    /**
     * False in add mode and in editable edit mode, true in edit mode for a trip that cannot be
     * edited; view mode leaves it unset.
     */
    val isLoading = MutableLiveData<Boolean>()
    val closeEvent = SingleLiveEvent<Void>()
    val resetEvent = SingleLiveEvent<Void>()
    val invalidRateEvent = SingleLiveEvent<Void>()
    val intentEvent = SingleLiveEvent<String>()

    /**
     * In tripStatusField the left side stands for a private trip and the right side for a work
     * trip.
     */
    private val tripTypeField = TableSeparatorAdapter()
    private val tripStatusField = OptionAdapter(this)
    private val dateField = SummaryFieldItem(this)
    private val distanceField = EditTextItem(this)
    private val intentField = EditableTextItem(this)
    private val vehicleField = LineHeaderItem()
    private val registrationField = EditTextItem(this)

    private val tripService: UserAccess by inject()
    private val vehicleService: RentalCarApi by inject()
    private val analytics: AnalyticsApi by inject()

    /**
     * Stays view unless setNavigationArgs supplies another mode.
     */
    private var mode = RentalTripAction.view
    private var trip: Trip? = null
    private var createDisposable: Disposable? = null
    private var updateDisposable: Disposable? = null
    private var deleteDisposable: Disposable? = null
    /**
     * From the start date argument; used only when adding.
     */
    private var selectedDate: Date? = null
    /**
     * From the end date argument; when adding, it wins over selectedDate if it lies before now.
     */
    private var minimumDate: Date? = null

    private fun getRegistrationNumber(): String {
        return registrationField.text.orEmpty()
    }

    /**
     * Truncated so that it can be compared with the trip's start time, truncated the same way in
     * hasChanges.
     */
    private fun getTripDate(): Date {
        return dateField.date?.truncateSeconds() ?: Date()
    }

    private fun getTripDistance(): Double {
        return NumberParser.parseDouble(distanceField.text) ?: 0.0
    }

    private fun getTripIntent(): String {
        return intentField.detail.orEmpty()
    }

    private fun getTripType(): UsageType {
        // Only the left side counts as private; any other side is a work trip.
        return if (tripStatusField.side == Side.left) UsageType.privateType else UsageType.workType
    }

    private fun isEditable(): Boolean {
        // False when there is no trip, so an added trip never counts as editable here.
        return trip?.let { TripFormatting.isNotProtected(it) } == true
    }

    /**
     * Compares each field with the trip, giving missing trip values the same defaults the getters
     * use, and returns at the first difference. Example: a trip distance of 12.5 against a field
     * with "12.5" is equal, but an emptied field reads 0.0 and returns true.
     */
    private fun hasChanges(): Boolean {
        val tripType = trip?.tripType ?: UsageType.workType
        if (tripType != getTripType()) return true
        val date = trip?.startTime?.truncateSeconds() ?: Date()
        if (date != getTripDate()) return true
        val distance = trip?.tripDistanceKm ?: 0.0
        if (distance != getTripDistance()) return true
        val intention = trip?.intention.orEmpty()
        if (intention != getTripIntent()) return true
        val registration = trip?.registrationNumber.orEmpty()
        if (registration != getRegistrationNumber()) return true
        return false
    }

    private fun isTripServiceEnabled(): Boolean {
        return tripService.isIntentionRequired
    }

    /**
     * In edit mode the save state follows hasChanges; add mode keeps the value applyModeState set.
     */
    private fun updateSaveEnabled() {
        if (mode == RentalTripAction.edit) {
            showLoading.value = hasChanges()
        }
    }

    private fun postCreateError(error: Throwable) {
        emptyVisible.value = error
    }

    /**
     * A false result is posted as an unknown-error ApiException, the same as update and delete.
     */
    private fun onCreateResult(success: Boolean) {
        if (success) {
            trackCreateTrip()
            createdDate.value = getTripDate()
        } else {
            emptyVisible.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    private fun postDeleteError(error: Throwable) {
        emptyVisible.value = error
    }

    private fun onDeleteResult(success: Boolean) {
        if (success) {
            deletedDate.value = getTripDate()
        } else {
            emptyVisible.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    private fun postUpdateError(error: Throwable) {
        emptyVisible.value = error
    }

    private fun onUpdateResult(success: Boolean) {
        if (success) {
            updatedDate.value = getTripDate()
        } else {
            emptyVisible.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    /**
     * The intention can be edited only when the service requires one and the work side is chosen.
     */
    private fun isWorkTripAllowed(): Boolean {
        return isTripServiceEnabled() && getTripType() == UsageType.workType
    }

    private fun postAddTitle() {
        navigateBack.value = "add".normalize()
    }

    /**
     * Posts the delete title through selectedId, while the add and update titles use navigateBack.
     */
    private fun postDeleteTitle() {
        selectedId.value = "delete".normalize()
    }

    private fun postUpdateTitle() {
        navigateBack.value = "update".normalize()
    }

    private fun trackCreateTrip() {
        analytics.logEvent("RentalCreateTrip", null)
    }

    /**
     * View mode only resets. Add mode sets the add title and turns save on. Editable edit mode
     * starts with save off until hasChanges says otherwise, and sets the delete title. A protected
     * trip sets isLoading to true and resets.
     */
    private fun applyModeState() {
        when (mode) {
            RentalTripAction.view -> {
                resetEvent.call()
            }
            RentalTripAction.add -> {
                isLoading.value = false
                postAddTitle()
                showLoading.value = true
                resetEvent.call()
            }
            RentalTripAction.edit -> {
                if (isEditable()) {
                    isLoading.value = false
                    postUpdateTitle()
                    showLoading.value = false
                    postDeleteTitle()
                } else {
                    isLoading.value = true
                    resetEvent.call()
                }
            }
        }
    }

    /**
     * In edit mode the date and registration stay locked and the other fields follow isEditable.
     * View mode sets intentField.clickable, while the other two modes set its disclosure.
     */
    private fun applyFieldEnablement() {
        when (mode) {
            RentalTripAction.view -> {
                tripStatusField.toggleEnabled = false
                dateField.editable = false
                distanceField.enabled = false
                intentField.clickable = false
                registrationField.enabled = false
            }
            RentalTripAction.add -> {
                tripStatusField.toggleEnabled = true
                dateField.editable = true
                distanceField.enabled = true
                intentField.disclosureVisible = true
                registrationField.enabled = true
            }
            RentalTripAction.edit -> {
                tripStatusField.toggleEnabled = isEditable()
                dateField.editable = false
                distanceField.enabled = isEditable()
                intentField.disclosureVisible = isEditable()
                registrationField.enabled = false
            }
        }
    }

    /**
     * The distance is passed as `rate`.
     */
    private fun createTrip(
        tripType: UsageType,
        date: Date,
        rate: Double,
        intention: String,
        licensePlate: String
    ) {
        createDisposable?.dispose()
        createDisposable = vehicleService.registerTrip(tripType, date, rate, intention, licensePlate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { hideLoading.value = true }
            .doFinally { hideLoading.value = false }
            .subscribe({ onCreateResult(it) }, { postCreateError(it) })
    }

    /**
     * The vehicle header and registration rows appear when adding, or when editing a trip that
     * already has a registration. This reads registrationField, so it must run after
     * prefillFormData has set that text.
     */
    private fun postFormSections() {
        mutableListOf<ListItemModel>().apply {
            addAll(listOf(tripTypeField, tripStatusField, dateField, distanceField, intentField))
            val isFleetVehicle = mode == RentalTripAction.add ||
                    (mode == RentalTripAction.edit && getRegistrationNumber().isNotEmpty())
            if (isFleetVehicle) {
                addAll(listOf(vehicleField, registrationField))
            }
        }.also {
            errorEvents.value = it
        }
    }

    /**
     * Example for adding: with an end date of yesterday the form shows yesterday; with no end date
     * and a start date of tomorrow it shows tomorrow; with a start date that is missing or already
     * past it shows now. Edit and view modes use the trip's start time, or now if there is none.
     */
    private fun prefillFormData() {
        val tripType = trip?.tripType ?: UsageType.workType
        // A trip without a type counts as a work trip and is shown on the right side.
        tripStatusField.side = if (tripType == UsageType.workType) Side.right else Side.left
        var date = selectedDate
        val minimum = minimumDate
        val current = Date().toUtc()
        if (mode == RentalTripAction.add) {
            // a past end date is used first; a start date is kept only if it lies after now
            if (minimum != null && minimum < current) {
                date = minimum
            } else if (date == null || date <= current) {
                date = null
            }
        } else {
            date = trip?.startTime
        }
        dateField.setDate(date ?: current)
        distanceField.text = NumberParser.formatDouble(trip?.tripDistanceKm)
        intentField.detail = trip?.intention
        intentField.setEditable(isWorkTripAllowed())
        registrationField.text = trip?.registrationNumber
        postFormSections()
    }

    private fun updateTrip(
        tripId: Int,
        tripType: UsageType,
        rate: Double,
        intention: String
    ) {
        updateDisposable?.dispose()
        updateDisposable = vehicleService.submitTrip(tripId, tripType, rate, intention)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { hideLoading.value = true }
            .doFinally { hideLoading.value = false }
            .subscribe({ onUpdateResult(it) }, { postUpdateError(it) })
    }

    private fun deleteTrip(tripId: Int) {
        deleteDisposable?.dispose()
        deleteDisposable = vehicleService.cancelTrip(tripId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.value = true }
            .doFinally { loading.value = false }
            .subscribe({ onDeleteResult(it) }, { postDeleteError(it) })
    }

    /**
     * A distance of zero or below, for example 0 from an empty field, fires invalidRateEvent and
     * blocks the request.
     */
    private fun isValidRate(rate: Double): Boolean {
        if (rate <= 0) {
            invalidRateEvent.call()
            return false
        }
        return true
    }

    /**
     * Sets labels, icons and colours: left is private, right is work. The default right side is
     * overwritten by prefillFormData, which runs after this.
     */
    private fun bindFormFields() {
        tripTypeField.size = SeparatorSize.small
        tripStatusField.apply {
            primaryText = "trip_status".normalize()
            titleText = "private_trip".normalize()
            leftActionIconRes = R.drawable.icon_car
            iconRes = R.drawable.icon_private_car
            leftColorRes = TripFormatting.getTypeColor(UsageType.privateType)
            subtitleText = "work_trip".normalize()
            badgeRes = R.drawable.icon_car
            rightActionIconRes = R.drawable.icon_work_car
            rightColorRes = TripFormatting.getTypeColor(UsageType.workType)
            side = Side.right
        }
        dateField.summary = "rental_trip_details_date".normalize()
        distanceField.apply {
            label = "rental_trip_details_distance".normalize()
            secondaryLimit = 1
            inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
        }
        intentField.title = "rental_trip_details_trip_intent".normalize()
        vehicleField.apply {
            text = "vehicle".normalize()
            setShowDivider(true)
        }
        registrationField.apply {
            label = "machine_registration_number".normalize()
            capitalize = true
        }
    }

    /**
     * Sets the new intention text, rebinds the row and rechecks the save state in edit mode.
     */
    fun setIntention(intention: String) {
        intentField.detail = intention
        intentField.bind()
        updateSaveEnabled()
    }

    /**
     * Null arguments give view mode with no trip and no dates.
     */
    fun setNavigationArgs(args: RentalTripDetailsInputDataContainer?) {
        mode = args?.meldeLorDetailsActionType ?: RentalTripAction.view
        this.trip = args?.trip
        this.selectedDate = args?.startDate
        this.minimumDate = args?.endDate
    }

    fun requestDelete(deleteId: Int) {
        deleteTrip(deleteId)
    }

    /**
     * The order matters: the mode state and enablement come first, and bindFormFields must come
     * before prefillFormData so that the trip's side replaces the default one.
     */
    fun loadScreen() {
        optionChecked.value = "rental_trip_details".normalize()
        loadData.value = true
        applyModeState()
        applyFieldEnablement()
        bindFormFields()
        prefillFormData()
    }

    fun emitClose() {
        closeEvent.call()
    }

    fun refreshDistanceField() {
        distanceField.bind()
    }

    override fun loadExpenses() {
       // Emits nothing when there is no trip or its id is null.
       trip?.tripId?.also {
           vehicleId.value = it
       }
    }

    override fun onRefresh() {
        if (!isValidRate(getTripDistance())) return

        when (mode) {
            RentalTripAction.add -> {
                createTrip(getTripType(), getTripDate(), getTripDistance(), getTripIntent(), getRegistrationNumber())
            }
            RentalTripAction.edit -> {
                // An edit without a trip id is sent with id -1.
                updateTrip(trip?.tripId ?: -1, getTripType(), getTripDistance(), getTripIntent())
            }
            else -> {
                // no-op
            }
        }
    }

    override fun onEnterPressed(viewModel: EditTextItem) {
        buttonVisible.call()
    }

    override fun onTextChanged(viewModel: EditTextItem?, text: String?) {
        updateSaveEnabled()
    }

    override fun onDateChanged(viewModel: SummaryFieldItem, date: Date?) {
        updateSaveEnabled()
    }

    override fun onExpandedChanged(viewModel: SummaryFieldItem, isToggled: Boolean) {
        // no-op
    }

    /**
     * Switching side recalculates whether the intention can be edited, because only work trips
     * allow it.
     */
    override fun onSideChanged(viewModel: OptionAdapter, side: Side) {
        intentField.setEditable(isWorkTripAllowed())
        intentField.bind()
        updateSaveEnabled()
    }

    override fun onDetailsItemClick(viewModel: DetailsItem) {
        if (viewModel === intentField) {
            // && binds tighter than ||, so this reads as: adding, or editing a trip that can be
            // edited.
            if (mode == RentalTripAction.add || mode == RentalTripAction.edit && isEditable()) {
                intentEvent.value = getTripIntent()
            }
        }
    }

    /**
     * Disposes all three request subscriptions, so no result arrives after the view model is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        createDisposable?.dispose()
        updateDisposable?.dispose()
        deleteDisposable?.dispose()
    }
}
