/*
 * Drives a form for setting up a vehicle's maintenance reminders. It has a calendar section
 * (remind days, next date, interval in months) and a mileage section (remind km, next odometer,
 * interval km). start() labels the shared field items, posts the first row list and, when
 * vehicleId is set, loads the vehicle's ServiceBooking, which bindMachine copies into the fields.
 * Toggling a section rebuilds the row list so its rows appear or vanish. saveMachine reads the
 * fields back, parses them, sends them to VehicleApi and reports the outcome through savedIdEvent
 * or emptyVisible. vehicleId must be set before start() or saveMachine() for either to reach the
 * API.
 */
package app.vehicle.setup

import android.text.InputType
import api.error.ApiErrorCode
import tabledetails2.TableDetailsViewModel
import app.booking2.ServiceBooking
import app.description.DescriptionItem
import app.format.DistanceFormatter
import app.format.NumberParser
import app.i18n.normalize
import app.i18n.toUtc
import app.list.items.ListItemModel
import app.mapping.combinedSubtitle
import app.mapping.formattedValue
import app.separator.TableSeparatorAdapter
import app.ui.datefield.SummaryFieldListener
import app.ui.datefield.SummaryFieldItem
import app.ui.datefield.DateFormatType
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import app.util.SingleLiveEvent
import app.vehicle.api.VehicleApi
import com.tortevio.unified.api.errorshandling.ApiException
import java.util.Date
import org.koin.core.component.inject
import tableswitch.TableSwitchItem
import tableswitch.ToggleListener
import ui.details.DetailsItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class VehicleSetupViewModel : TableDetailsViewModel(), EditTextItemListener, SummaryFieldListener, ToggleListener {

    var vehicleId: Int? = null

    private var loadDisposable: Disposable? = null
    private var saveDisposable: Disposable? = null

    val noVehicleEvent = SingleLiveEvent<Void>()
    val savedIdEvent = SingleLiveEvent<Int>()
    /**
     * The last loaded booking. It stays null until a load succeeds, and while it is null
     * bindMachine leaves the field values unchanged.
     */
    private var maintenanceService: ServiceBooking? = null
    private val vehicleField = DetailsItem(null)
    private val registrationField = DetailsItem(null)
    private val odometerField = DetailsItem(null)
    private val descriptionField = TableSeparatorAdapter()
    private val intervalField = DescriptionItem()

    private val calendarToggle = TableSwitchItem(this)
    private val remindDaysField = EditTextItem(this)
    private val nextServiceDateField = SummaryFieldItem(this)
    private val baseIntervalField = EditTextItem(this)
    private val mileageToggle = TableSwitchItem(this)
    private val remindKmField = EditTextItem(this)
    private val nextMileageField = EditTextItem(this)
    private val mileageIntervalField = EditTextItem(this)
    private val notesField = TableSeparatorAdapter()

    /**
     * Row order is fixed: five header rows, then each toggle followed by its three rows only when
     * it is checked. Both off gives 8 rows, and both on gives 14.
     */
    private fun buildFieldList(): MutableList<ListItemModel> {
        val fieldList = mutableListOf<ListItemModel>(vehicleField, registrationField, odometerField, descriptionField, intervalField)

        fieldList += calendarToggle
        if (calendarToggle.checked) {
            fieldList += remindDaysField
            fieldList += nextServiceDateField
            fieldList += baseIntervalField
        }

        fieldList += notesField
        fieldList += mileageToggle
        if (mileageToggle.checked) {
            fieldList += remindKmField
            fieldList += nextMileageField
            fieldList += mileageIntervalField
        }

        return fieldList
    }

    /**
     * Copies the loaded booking into the fields, then posts the rebuilt row list through
     * errorEvents, so the loaded toggle states decide which rows show. With no booking, only the
     * list is reposted.
     */
    private fun bindMachine() {
        val service = maintenanceService
        if (service != null) {
            val vehicle = service.vehicle

            vehicleField.value = vehicle?.combinedSubtitle
            registrationField.value = service.vehicle?.registrationNumber
            odometerField.value = DistanceFormatter.formatKilometers(vehicle?.formattedValue, withSpace = true)


            calendarToggle.checked = service.calendarEnabled

            val remindDays = service.calendarServiceRemindDays
            // Null or non-positive numbers show as empty text rather than 0. The numeric fields
            // below follow the same rule.
            if (remindDays != null && remindDays > 0) {
                remindDaysField.text = NumberParser.formatInteger(remindDays)
            }
            else {
                remindDaysField.text = ""
            }

            // Without a stored date, the picker starts at the current time passed through toUtc,
            // so a save sends that date.
            nextServiceDateField.setDate(service.nextServiceDate ?: Date().toUtc())

            val baseIntervalMonths = service.calendarServiceIntervalMonths
            if (baseIntervalMonths != null && baseIntervalMonths > 0) {
                baseIntervalField.text = NumberParser.formatInteger(baseIntervalMonths)
            }
            else {
                baseIntervalField.text = ""
            }

            mileageToggle.checked = service.mileageEnabled

            val remindKm = service.mileageServiceRemindKm
            if (remindKm != null && remindKm > 0.0) {
                remindKmField.text = NumberParser.formatDouble(remindKm)
            }
            else {
                remindKmField.text = ""
            }

            val nextMileage = service.nextServiceOdometer
            if (nextMileage != null && nextMileage > 0.0) {
                nextMileageField.text = NumberParser.formatDouble(nextMileage)
            }
            else {
                nextMileageField.text = ""
            }

            val mileageInterval = service.mileageServiceIntervalKm
            if (mileageInterval != null && mileageInterval > 0.0) {
                mileageIntervalField.text = NumberParser.formatDouble(mileageInterval)
            }
            else {
                mileageIntervalField.text = ""
            }
        }

        val fieldList = buildFieldList()
        errorEvents.value = fieldList
    }

    /**
     * Sets titles, input types and editability. Both toggles start unchecked, so the first posted
     * list holds only the five header rows, the two toggles and notesField until a load fills them
     * in.
     */
    private fun setupFieldLabels() {
        vehicleField.title = normalize("vehicle")
        vehicleField.readOnly = true

        registrationField.title = normalize("machine_registration_number")
        registrationField.readOnly = true
        odometerField.title = normalize("machine_odometer")
        odometerField.readOnly = true

        intervalField.text = normalize("maintenance_service_setup_description")
        intervalField.style = 1

        calendarToggle.title = normalize("enable_calendar_service")
        calendarToggle.checked = false

        remindDaysField.label = normalize("remind_me_days")
        remindDaysField.enabled = true
        remindDaysField.inputType = InputType.TYPE_CLASS_NUMBER

        nextServiceDateField.summary = normalize("maintenance_next_service_date")
        nextServiceDateField.enabled = true
        nextServiceDateField.dateType = DateFormatType.date
        nextServiceDateField.datePattern = "dd/MM/yyyy"

        baseIntervalField.enabled = true
        baseIntervalField.label = normalize("base_service_interval_months")
        baseIntervalField.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD

        mileageToggle.title = normalize("enable_mileage_service")
        mileageToggle.checked = false

        remindKmField.enabled = true
        remindKmField.label = normalize("remind_me_km")
        remindKmField.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD

        nextMileageField.enabled = true
        nextMileageField.label = normalize("next_service_mileage_km")
        nextMileageField.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD

        mileageIntervalField.enabled = true
        mileageIntervalField.label = normalize("mileage_service_interval_km")
        mileageIntervalField.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD


        val fieldList = buildFieldList()
        errorEvents.value = fieldList
    }

    private fun loadMachine(id: Int) {
        // Disposing the previous request first means only the latest load can update the fields.
        loadDisposable?.dispose()

        loadDisposable = maintenanceApi.getVehicleCost(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                onStart.value = true
            }
            .doFinally {
                // doFinally clears onStart on success, on error and on disposal alike.
                onStart.value = false
            }
            .subscribe(
                {
                    applyLoadedService(it)
                },
                {
                    postLoadError(it)
                }
            )
    }

    private fun postLoadError(error: Throwable) {
        emptyVisible.value = error
    }

    /**
     * The booking is stored before binding because bindMachine reads maintenanceService instead of
     * taking a parameter.
     */
    private fun applyLoadedService(machine: ServiceBooking) {
        maintenanceService = machine
        bindMachine()
    }

    /**
     * Resolved through Koin on first access, so loadMachine and saveMachine share one instance.
     */
    val maintenanceApi: VehicleApi by inject()

    /**
     * Does nothing when vehicleId is null. Where NumberParser returns null for a field's text, the
     * field is sent as 0 or 0.0, so such a field and an explicit zero are sent alike.
     */
    fun saveMachine() {
        // Cancels any save still in flight so only the latest request reports back.
        saveDisposable?.dispose()

        // Extract data from form fields
        val machineId = vehicleId

        if (machineId != null) {
            val isCalendarEnabled = calendarToggle.checked
            val remindDays = NumberParser.parseInteger(remindDaysField.text) ?: 0
            val baseIntervalMonths = NumberParser.parseInteger(baseIntervalField.text) ?: 0
            val nextServiceDate = nextServiceDateField.date
            val isMileageEnabled = mileageToggle.checked
            val remindKm = NumberParser.parseDouble(remindKmField.text) ?: 0.0
            val nextMileage = NumberParser.parseDouble(nextMileageField.text) ?: 0.0
            val mileageInterval = NumberParser.parseDouble(mileageIntervalField.text) ?: 0.0

            // A missing date stops the save and raises noVehicleEvent instead of calling the API.
            if (nextServiceDate != null) {
                saveDisposable = maintenanceApi.createCalendarService(machineId, isCalendarEnabled, remindDays, nextServiceDate, baseIntervalMonths, isMileageEnabled, remindKm, nextMileage, mileageInterval)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        // Save progress goes to loading, kept separate from the onStart flag the
                        // load uses.
                        loading.value = true
                    }
                    .doFinally {
                        loading.value = false
                    }
                    .subscribe(
                    { isSuccessful ->
                        postSaveResult(isSuccessful)
                    },
                    {
                        postSaveError(it)
                    })
            }
            else {
                noVehicleEvent.call()
            }
        }
    }

    /**
     * A false result goes out on the same emptyVisible channel as a thrown error, wrapped as an
     * ApiException with UNKNOWN_ERROR.
     */
    private fun postSaveResult(isSuccessful: Boolean) {
        if (isSuccessful) {
            savedIdEvent.value = vehicleId
        }
        else {
            val apiException = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
            emptyVisible.value = apiException
        }
    }

    private fun postSaveError(error: Throwable) {
        emptyVisible.value = error
    }

    /**
     * The base class's loadExpenses hook triggers a save here.
     */
    override fun loadExpenses() {
        saveMachine()
    }

    override fun onEnterPressed(field: EditTextItem) {

    }

    override fun onRefresh() {

    }

    /**
     * Disposing both requests stops their callbacks from writing to LiveData after the ViewModel
     * is cleared.
     */
    override fun onCleared() {
        super.onCleared()

        loadDisposable?.dispose()
        saveDisposable?.dispose()
    }

    /**
     * Labels are set before the load so that bindMachine, running later on the main thread,
     * overwrites the defaults. With no vehicleId the form keeps those defaults.
     */
    fun start() {
        setupFieldLabels()
        optionChecked.value = normalize("setup_service")
        optionItems.value = normalize("setup_service")
        navigateBack.value = null
        loadData.value = true

        val machineId = vehicleId
        if (machineId != null) {
            loadMachine(machineId)
        }
    }

    /**
     * Rebuilds the row list from both toggles' current checked states and posts it through
     * toastMessage.
     */
    override fun onCheckedChanged(toggleItem: TableSwitchItem, isChecked: Boolean) {
        toastMessage.value = buildFieldList()
    }

    /**
     * saveMachine reads field text directly, so changes as they happen need no handling here.
     */
    override fun onTextChanged(textItem: EditTextItem?, text: String?) {
    }

    override fun onDateChanged(summaryField: SummaryFieldItem, date: Date?) {

    }

    override fun onExpandedChanged(fieldItem: SummaryFieldItem, value: Boolean) {

    }
}
