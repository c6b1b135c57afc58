/*
 * Drives a three-step vehicle installation form that is shown as a list of item models handed to
 * the view. The steps are: enter the registration number, choose the vehicle type, then fill in
 * the full set of fields that the server's install templates ask for. currentState picks which
 * list reloadCurrentState builds, and changeState moves between steps and may start the template
 * load or ask the view for a vehicle type. Lookups and template loads run on the io scheduler and
 * return on the main thread. Outcomes go out as RegistrationCallback calls and as SingleLiveEvent
 * posts that the view reads through the get...Event methods. configure must run first.
 */
package app.installvehicleinfo

import android.text.InputType
import app.device.Device
import app.device.DeviceConfiguration
import app.device.DeviceSetting
import app.device.organizations.DeviceOrganizationsInputDataContainer
import app.fleet2.CarUsageType
import app.fleet2.Company2
import app.fleet2.FuelType
import app.fleet2.InputSource
import app.fleet2.Machine
import app.fleet2.VehicleCategory
import app.fleet2.VehicleProperty
import app.format.NumberParser
import app.i18n.normalize
import app.machines3.ParcelableImageItem
import app.machines3.TripAssignmentList
import app.machines4.MachineLookup
import app.mapping.FuelTypes
import app.mapping.carCategoryName
import app.mapping.formattedValue
import app.mapping.hasValidInput
import app.mapping.vehicleTypeName
import app.photo.ImagePicker
import app.photo2.PhotoActionListener
import app.photo2.PhotoItem
import app.repository.MachineApi
import app.separator.TableSeparatorAdapter
import app.list.items.ListItemModel
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import app.util.SingleLiveEvent
import app.jobs.Job
import api.DeviceService
import com.tortevio.vallevel.R
import com.tortevio.unified.api.errorshandling.ApiException
import api.error.ApiErrorCode
import io.reactivex.Single
import organizations.OrganizationsInputDataContainer
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import ui.actionbutton.ActionButtonItem
import ui.actionbutton.ActionListener
import ui.details.DetailsItem
import ui.details.DetailsItemListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * view may be null. Every callback is then skipped, and onInstallResponse counts a found vehicle
 * as not valid, so the installation is not submitted.
 */
class InstallVehicleInfoPresenter(
    val view: RegistrationCallback?
) : KoinComponent, DetailsItemListener, ActionListener, EditTextItemListener, PhotoActionListener {

    /**
     * Set only by configure. The registration lookup, its failure path, the full-info list, the
     * save and postMachineInfo all read it, so reaching them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var device: Device
    private var showOrganisation: Boolean = false
    private var registrationNumberOptional: Boolean = false
    private var usageTypeVisible: Boolean = false
    /**
     * When non-null, every step's list starts with the read-only current registration row and its
     * separator.
     */
    private var currentRegistration: String? = null
    /**
     * Kept apart from serialNumberField so that fillFields, which never reads a vehicle's serial
     * number, puts this value back each time it refills the form.
     */
    private var pendingSerialNumber: String? = null

    // True when the machine data may be edited (not locked and editing allowed)
    private var machineEditable: Boolean = false
    /**
     * Starts empty and is reset by configure to three default entries. setDeviceInputs replaces it
     * whole and updateDeviceInputs edits its entries in place; the counter row and the save both
     * read it.
     */
    private var deviceInputs: List<DeviceConfiguration> = listOf()
    /**
     * Makes the delayed odometer post in changeState happen at most once, until onTextChanged
     * clears the flag.
     */
    private var updateScheduled = false
    /**
     * Each disposable slot holds the latest request of its kind. Starting a new one disposes the
     * old one, and disposeSubscriptions ends all four.
     */
    private var vehicleTypeDisposable: Disposable? = null
    private var fetchDisposable: Disposable? = null
    private var lookupDisposable: Disposable? = null
    private var selectedFileItem: ParcelableImageItem? = null
    private var debounceDisposable: Disposable? = null

    /**
     * One-shot events for the view, read through the get...Event methods below; the Void events
     * carry no value.
     */
    private val machineInfoEvent: SingleLiveEvent<DeviceOrganizationsInputDataContainer> = SingleLiveEvent()
    private val vehicleTypeEvent: SingleLiveEvent<VehicleCategory> = SingleLiveEvent()
    private val fuelTypeEvent: SingleLiveEvent<FuelType> = SingleLiveEvent()
    private val usageTypeEvent: SingleLiveEvent<CarUsageType> = SingleLiveEvent()
    private val deviceInputsEvent: SingleLiveEvent<List<DeviceConfiguration>> = SingleLiveEvent()
    private val fileSelectedEvent: SingleLiveEvent<TripAssignmentList> = SingleLiveEvent()
    private val vehicleTypeMissingEvent: SingleLiveEvent<Void> = SingleLiveEvent()
    private val usageTypeMissingEvent: SingleLiveEvent<Void> = SingleLiveEvent()
    private val registrationMissingEvent: SingleLiveEvent<Void> = SingleLiveEvent()
    private val noResponseEvent: SingleLiveEvent<Void> = SingleLiveEvent()
    private val odometerMissingEvent: SingleLiveEvent<Void> = SingleLiveEvent()
    private val productionHoursMissingEvent: SingleLiveEvent<Void> = SingleLiveEvent()
    private val engineHoursMissingEvent: SingleLiveEvent<Void> = SingleLiveEvent()
    private val requiredFieldsMissingEvent: SingleLiveEvent<Void> = SingleLiveEvent()
    private val errorMessageEvent: SingleLiveEvent<String> = SingleLiveEvent()
    private val accessForbiddenEvent: SingleLiveEvent<String> = SingleLiveEvent()
    private val messageEvent: SingleLiveEvent<String> = SingleLiveEvent()

    /**
     * Injected through Koin: templates per vehicle type, the MAC address check by registration
     * number, and the lookup of a machine by company and registration number.
     */
    private val vehicleRepository: DeviceService by inject()
    private val installService: MachineApi by inject()
    private val deviceService: MachineLookup by inject()

    /**
     * These item models are created once and reused. Each list rebuild places the same instances,
     * so text typed and values chosen earlier survive step changes.
     */
    private var vehicleFilePicker = PhotoItem(this)
    private var filePickerSeparator = TableSeparatorAdapter()
    private var currentRegistrationField = DetailsItem(this)
    private var currentSeparator = TableSeparatorAdapter()
    private var registrationNumberField = EditTextItem(this)
    private var skipRegistrationButton = ActionButtonItem(this)
    private var vehicleTypeField = DetailsItem(this)
    private var typeSeparator = TableSeparatorAdapter()
    private var usageTypeField = DetailsItem(this)
    private var usageSeparator = TableSeparatorAdapter()
    private var odometerField = EditTextItem(this)
    private var engineHoursField = EditTextItem(this)
    private var productionHoursField = EditTextItem(this)
    private var fuelTypeField = DetailsItem(this)
    private var fuelTankCapacityField = EditTextItem(this)
    private var machineNameField = EditTextItem(this)
    private var manufacturerField = EditTextItem(this)
    private var modelField = EditTextItem(this)
    private var productionYearField = EditTextItem(this)
    private var serialNumberField = EditTextItem(this)
    private var deviceInputsField = DetailsItem(this)
    private var separatorBeforeInputs = TableSeparatorAdapter()
    private var organisationField = DetailsItem(this)
    private var organisationSeparator = TableSeparatorAdapter()

    /**
     * Templates of the last loaded vehicle type. It is empty before onFieldsLoaded and after a
     * registration edit, and then hasFieldType and isFieldRequired see every field as absent and
     * not required.
     */
    private var installFields: List<DeviceSetting> = listOf()
    private var currentState = RegistrationStep.enterRegistrationNumber
    /**
     * Order of the full-info fields. A field appears only if the templates list it, and separator
     * entries never stack, as refreshVisibleFields shows.
     */
    private var visibleFields: List<VehicleInfoField> = listOf(
        VehicleInfoField.odometer,
        VehicleInfoField.engineHours,
        VehicleInfoField.productionHours,
        VehicleInfoField.separator,
        VehicleInfoField.vehicleName,
        VehicleInfoField.separator,
        VehicleInfoField.manufacturer,
        VehicleInfoField.model,
        VehicleInfoField.serialNumber,
        VehicleInfoField.productionYear,
        VehicleInfoField.fuelType
    )

    /**
     * Appended to a label to mark that field as required.
     */
    private val fieldSuffix = " *"

    /**
     * VehicleCategory.unknown counts as no choice, so callers see null for both.
     */
    fun getSelectedVehicleType(): VehicleCategory? {
        val vt = vehicleTypeField.payload as? VehicleCategory
        return if (vt == null || vt == VehicleCategory.unknown) null else vt
    }

    fun getSelectedUsageType(): CarUsageType? {
        return usageTypeField.payload as? CarUsageType
    }

    /**
     * Trims the text and drops every space, so " AB 12 CD " gives "AB12CD"; a null text gives an
     * empty string.
     */
    fun getRegistrationNumber(): String {
        return registrationNumberField.text?.trim()?.replace(" ", "").orEmpty()
    }

    fun getOdometer(): String {
        return odometerField.text?.trim().orEmpty()
    }

    fun getEngineHours(): String {
        return engineHoursField.text?.trim().orEmpty()
    }

    fun getProductionHours(): String {
        return productionHoursField.text?.trim().orEmpty()
    }

    fun getManufacturer(): String {
        return manufacturerField.text?.trim().orEmpty()
    }

    fun getModel(): String {
        return modelField.text?.trim().orEmpty()
    }

    fun getProductionYear(): String {
        return productionYearField.text?.trim().orEmpty()
    }

    /**
     * A missing or non-FuelType payload reads as FuelType.notAvailable, never as null.
     */
    fun getFuelType(): FuelType {
        return fuelTypeField.payload as? FuelType ?: FuelType.notAvailable
    }

    fun getFuelTankCapacity(): String {
        return fuelTankCapacityField.text?.trim().orEmpty()
    }

    fun getSerialNumber(): String {
        return serialNumberField.text?.trim().orEmpty()
    }

    fun getMachineName(): String {
        return machineNameField.text?.trim().orEmpty()
    }

    fun getSelectedOrganisation(): Company2? {
        return organisationField.payload as? Company2
    }

    /**
     * The picker holds at most one photo, so the list has zero or one item.
     */
    fun getSelectedFiles(): List<ParcelableImageItem> {
        return vehicleFilePicker.photo?.let { listOf(it) } ?: emptyList()
    }

    /**
     * A null result makes hasField false, so that field is never listed.
     */
    private fun toVehicleFieldType(field: VehicleInfoField): VehicleProperty? {
        return VehicleProperty.fromValue(field.value)
    }

    /**
     * Only the first template with this type is read, and no matching template means not required.
     */
    private fun isFieldRequired(fieldType: VehicleProperty): Boolean {
        return installFields.firstOrNull { it.type == fieldType }?.isRequired == true
    }

    private fun hasFieldType(fieldType: VehicleProperty): Boolean {
        return installFields.any { it.type == fieldType }
    }

    private fun hasField(field: VehicleInfoField): Boolean {
        val fieldType = toVehicleFieldType(field) ?: return false
        return hasFieldType(fieldType)
    }

    /**
     * Rebuilds the list for currentState. changeState calls it after every step change.
     */
    private fun reloadCurrentState() {
        when (currentState) {
            RegistrationStep.enterRegistrationNumber -> showRegistrationStep()
            RegistrationStep.selectVehicleType -> showSelectVehicleTypeFields()
            RegistrationStep.fullInfo -> refreshVisibleFields()
        }
    }

    /**
     * Clears the registration error while the field has focus and is empty. The skip button is
     * listed only when registrationNumberOptional is false.
     */
    private fun showRegistrationStep() {
        val registrationNumber: CharSequence = getRegistrationNumber()
        if (registrationNumberField.isFocused && registrationNumber.isEmpty()) {
            registrationNumberField.clearError()
        }

        val items = mutableListOf<ListItemModel>()
        if (hasCurrentRegistration()) {
            items += listOf(currentRegistrationField, currentSeparator)
        }

        items += listOf(vehicleFilePicker, filePickerSeparator, registrationNumberField)
        if (!registrationNumberOptional) {
            items += skipRegistrationButton
        }
        view?.onVehicleTypesLoaded(this, items)
    }

    /**
     * With no vehicle type chosen, vehicleTypeMissingEvent is used and nothing is loaded.
     */
    private fun loadInstallFieldsForType() {
        val vehicleType = getSelectedVehicleType()
        if (vehicleType == null) {
            vehicleTypeMissingEvent.clearValue()
            return
        }

        loadInstallFields(vehicleType)
    }

    /**
     * Disposes any earlier template load and calls view.onStart. onFieldsLoaded or
     * onFieldsLoadError then calls view.onResume on the main thread.
     */
    private fun loadInstallFields(vehicleType: VehicleCategory) {
        vehicleTypeDisposable?.dispose()
        view?.onStart(this)

        vehicleTypeDisposable = vehicleRepository.getInstallTemplates(vehicleType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onFieldsLoaded(it) }, { onFieldsLoadError(it) })
    }

    /**
     * The templates are stored before changeState because the full-info list and the odometer
     * check there read installFields.
     */
    private fun onFieldsLoaded(templates: List<DeviceSetting>) {
        view?.onResume(this)
        installFields = templates
        changeState(RegistrationStep.fullInfo)
        refreshFieldLabels()
    }

    /**
     * An ApiException with NULL_RESPONSE goes to noResponseEvent and any other error goes to
     * view.onError. In both cases the step stays where it was.
     */
    private fun onFieldsLoadError(error: Throwable) {
        view?.onResume(this)
        if (error is ApiException && error.errorCode == ApiErrorCode.NULL_RESPONSE) {
            noResponseEvent.clearValue()
        } else {
            view?.onError(this, error)
        }
    }

    private fun validateAndSubmitVehicleType() {
        loadInstallFieldsForType()
    }

    /**
     * An empty number stops here with registrationMissingEvent; otherwise the lookup starts.
     */
    private fun submitRegistrationNumber() {
        val registrationNumber = getRegistrationNumber().trim()
        if (registrationNumber.isEmpty()) {
            registrationMissingEvent.clearValue()
            return
        }

        checkRegistrationNumber(registrationNumber)
    }

    /**
     * Clears the typed number and jumps to the vehicle type step without any lookup.
     */
    private fun skipRegistrationNumber() {
        resetRegistrationNumber()
        changeState(RegistrationStep.selectVehicleType)
    }

    /**
     * Looks the number up under the device's company. view.onStart runs on subscribe and
     * view.onResume runs in doFinally, so the loading state ends on success, on error or on
     * disposal.
     */
    private fun checkRegistrationNumber(registrationNumber: String) {
        lookupDisposable?.dispose()

        val lookupService = deviceService
        lookupDisposable = lookupService.getMachineByRegistrationNumber(device.company?.companyId, registrationNumber)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view?.onStart(this) }
            .doFinally { if (view != null) view!!.onResume(this) }
            .subscribe({ onInstallResponse(it, registrationNumber) }, { onInstallFailure(it, registrationNumber) })
    }

    /**
     * A found machine with hasDevice false shows its own company in a read-only row, because
     * forceShow true makes the row not editable. In every other case the device's company is shown
     * under the usual editability.
     */
    private fun onInstallResponse(vehicle: Machine?, registrationNumber: String) {
        if (vehicle != null && vehicle.hasDevice == false) {
            updateOrganisationField(vehicle.company, true)
        } else {
            updateOrganisationField(device.company, false)
        }

        // No machine found counts as valid. hasDevice true or null asks view.isValidRegistration,
        // and hasDevice false asks view.isValidInput; with no view, either one gives false.
        // Example: a machine with hasDevice null and a view that answers true submits the
        // installation.
        val isValid = if (vehicle == null) true else if (vehicle.hasDevice ?: true) view?.isValidRegistration(
            this,
            vehicle,
            registrationNumber
        ) ?: false else view?.isValidInput(this, vehicle, registrationNumber) ?: false

        if (isValid) {
            submitInstallation(registrationNumber)
        }
    }

    /**
     * ACCESS_FORBIDDEN posts the number to accessForbiddenEvent and stops; any other failure still
     * goes on to submitInstallation.
     */
    private fun onInstallFailure(error: Throwable, registrationNumber: String) {
        updateOrganisationField(device.company, false)
        if (error is ApiException && error.errorCode == ApiErrorCode.ACCESS_FORBIDDEN) {
            accessForbiddenEvent.postValue(registrationNumber)
        } else {
            submitInstallation(registrationNumber)
        }
    }

    /**
     * Checks the number through checkMacAddress with the same onStart and onResume pairing as the
     * lookup, after disposing the previous check.
     */
    private fun submitInstallation(registrationNumber: String) {
        fetchDisposable?.dispose()

        fetchDisposable = installService.checkMacAddress(registrationNumber)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view?.onStart(this) }
            .doFinally { if (view != null) view!!.onResume(this) }
            .subscribe({ onInstallSuccess(it, registrationNumber) }, { onCheckError(it, registrationNumber) })
    }

    /**
     * The typed number overwrites the returned machine's own number before the form is filled. The
     * vehicle type step then loads templates at once if the machine brought a known type.
     */
    private fun onInstallSuccess(vehicle: Machine?, registrationNumber: String) {
        vehicle?.registrationNumber = registrationNumber
        fillFields(vehicle)
        changeState(RegistrationStep.selectVehicleType)
    }

    /**
     * NULL_RESPONSE posts the number to errorMessageEvent; other errors go to view.onError.
     */
    private fun onCheckError(error: Throwable, registrationNumber: String) {
        if (error is ApiException && error.errorCode == ApiErrorCode.NULL_RESPONSE) {
            errorMessageEvent.postValue(registrationNumber)
        } else {
            view?.onError(this, error)
        }
    }

    /**
     * Checks run in a fixed order, and the first failure uses its event and returns. One press
     * therefore reports at most one problem and saves nothing.
     */
    private fun validateAndSubmit() {
        val vehicleType = getSelectedVehicleType()
        if (vehicleType == null) {
            vehicleTypeMissingEvent.clearValue()
            return
        }

        val registrationNumber = getRegistrationNumber()
        val registrationNumberRequired = isFieldRequired(VehicleProperty.registrationNumber)
        val registrationNumberVisible = hasFieldType(VehicleProperty.registrationNumber)
        // The number must be non-empty when the template marks it as shown and required, or
        // whenever registrationNumberOptional is set.
        if ((registrationNumberVisible && registrationNumberRequired) || registrationNumberOptional) {
            if (registrationNumber.isEmpty()) {
                registrationMissingEvent.clearValue()
                return
            }
        }

        // Checked only when the usage row is shown; null or CarUsageType.unknown fails.
        if (usageTypeVisible) {
            val usageType = getSelectedUsageType()
            if (usageType == null || usageType == CarUsageType.unknown) {
                usageTypeMissingEvent.clearValue()
                return
            }
        }

        // A field absent from the templates sends null. If it is present and required, text that
        // NumberParser cannot read stops with odometerMissingEvent. If it is present and not
        // required, unreadable text sends null. The two hour fields below follow the same rule.
        val odometer = if (hasFieldType(VehicleProperty.odometer)) {
            getOdometer().let {
                if (isFieldRequired(VehicleProperty.odometer) && NumberParser.parseDouble(it) == null) {
                    odometerMissingEvent.clearValue()
                    return
                }
                NumberParser.parseDouble(it)
            }
        } else null

        val productionHours = if (hasFieldType(VehicleProperty.productionHours)) {
            getProductionHours().let {
                if (isFieldRequired(VehicleProperty.productionHours) && NumberParser.parseDouble(it) == null) {
                    productionHoursMissingEvent.clearValue()
                    return
                }
                NumberParser.parseDouble(it)
            }
        } else null

        val engineHours = if (hasFieldType(VehicleProperty.engineHours)) {
            getEngineHours().let {
                if (isFieldRequired(VehicleProperty.engineHours) && NumberParser.parseDouble(it) == null) {
                    engineHoursMissingEvent.clearValue()
                    return
                }
                NumberParser.parseDouble(it)
            }
        } else null

        val manufacturer = getManufacturer()
        val model = getModel()
        val serialNumber = getSerialNumber()
        val optionalText = getMachineName()
        // Fails only when all four fields are in the templates and all four are empty. If any of
        // them is absent from the templates, this check cannot fail.
        if (hasFieldType(VehicleProperty.vehicleName) && optionalText.isEmpty() &&
            hasFieldType(VehicleProperty.manufacturer) && manufacturer.isEmpty() &&
            hasFieldType(VehicleProperty.model) && model.isEmpty() &&
            hasFieldType(VehicleProperty.serialNumber) && serialNumber.isEmpty()
        ) {
            requiredFieldsMissingEvent.clearValue()
            return
        }

        val deviceId = device.deviceId
        val selectedOrg = getSelectedOrganisation()
        val productionYear = NumberParser.parseInteger(getProductionYear())
        val fuelType = getFuelType()
        // The tank volume is sent only for fuel types that FuelTypes.isPetrol accepts, and is null
        // otherwise. This matches when the capacity row is shown.
        val fuelTankVolume = if (FuelTypes.isPetrol(fuelType)) {
            NumberParser.parseDouble(getFuelTankCapacity())
        } else null
        // Input configurations are sent only when the device has inputs, and null otherwise.
        val deviceInputs = if (device.hasInputs) this.deviceInputs else null
        val selectedFiles = getSelectedFiles()

        // Saving is left to the view; this method only gathers the values.
        view?.saveVehicle(
            this, deviceId, selectedOrg, registrationNumber, vehicleType,
            odometer, productionHours, engineHours, manufacturer, model,
            productionYear, fuelType, fuelTankVolume,
            serialNumber, optionalText, deviceInputs,
            selectedFiles
        )
    }

    /**
     * Three entries keyed input1, input2 and input3, with no configuration set, so the counter
     * reads out of 3 until setDeviceInputs replaces the list.
     */
    private fun createDefaultInputs(): List<DeviceConfiguration> {
        val first = DeviceConfiguration()
        first.key = InputSource.input1
        val second = DeviceConfiguration()
        second.key = InputSource.input2
        val third = DeviceConfiguration()
        third.key = InputSource.input3
        return listOf(first, second, third)
    }

    /**
     * A null vehicle empties every text field, shows the vehicle type as not selected and sets the
     * fuel type to notAvailable. The serial number is always taken from pendingSerialNumber.
     */
    fun fillFields(vehicle: Machine?) {
        registrationNumberField.text = vehicle?.registrationNumber
        setVehicleType(vehicle?.vehicleType)
        odometerField.text = NumberParser.formatDouble(vehicle?.formattedValue)
        engineHoursField.text = NumberParser.formatDouble(vehicle?.engineHours)
        productionHoursField.text = NumberParser.formatDouble(vehicle?.productionHours)
        machineNameField.text = vehicle?.description
        manufacturerField.text = vehicle?.manufacturer
        modelField.text = vehicle?.model
        productionYearField.text = vehicle?.productionYear
        setFuelType(vehicle?.fuelType ?: FuelType.notAvailable)
        fuelTankCapacityField.text = NumberParser.formatDouble(vehicle?.fuelTankVolume)
        applySerialNumber()
        updateDeviceInputCounter()
    }

    /**
     * Builds the full-info list in this order: current registration if any, photo, registration
     * number, vehicle type, usage type if visible, template fields in visibleFields order, device
     * inputs if the device has them, and organisation if shown.
     */
    private fun refreshVisibleFields() {
        val items = mutableListOf<ListItemModel>()

        if (hasCurrentRegistration()) {
            items += listOf(currentRegistrationField, currentSeparator)
        }

        items += listOf(vehicleFilePicker, filePickerSeparator, registrationNumberField, vehicleTypeField, typeSeparator)
        if (usageTypeVisible) {
            items += listOf(usageTypeField, usageSeparator)
        }

        visibleFields.forEach { field ->
            if (field == VehicleInfoField.separator) {
                // A separator is added only when the list does not already end in one. Example:
                // when the templates hold none of odometer, engine hours and production hours, the
                // list still ends with typeSeparator, so the first separator entry adds nothing.
                if (items.lastOrNull() !is TableSeparatorAdapter) {
                    items += TableSeparatorAdapter()
                }
                return@forEach
            }

            if (!hasField(field)) return@forEach
            when (field) {
                VehicleInfoField.odometer -> items += odometerField
                VehicleInfoField.engineHours -> items += engineHoursField
                VehicleInfoField.productionHours -> items += productionHoursField
                VehicleInfoField.vehicleName -> items += machineNameField
                VehicleInfoField.manufacturer -> items += manufacturerField
                VehicleInfoField.model -> items += modelField
                VehicleInfoField.productionYear -> items += productionYearField
                // The tank capacity row follows the fuel type only for petrol types, so a fuel
                // type change needs a rebuild, which setFuelTypeValue does.
                VehicleInfoField.fuelType -> {
                    items += fuelTypeField
                    if (FuelTypes.isPetrol(getFuelType())) {
                        items += fuelTankCapacityField
                    }
                }
                VehicleInfoField.serialNumber -> items += serialNumberField
                else -> Unit
            }
        }

        if (device.hasInputs) {
            items += separatorBeforeInputs
            items += deviceInputsField
        }

        if (showOrganisation) {
            items += organisationSeparator
            items += organisationField
        }

        view?.onVehicleTypesLoaded(this, items)
    }

    /**
     * The type step shows the registration rows and the vehicle type row only; the template fields
     * wait for the full-info step.
     */
    private fun showSelectVehicleTypeFields() {
        val items = mutableListOf<ListItemModel>()
        if (hasCurrentRegistration()) {
            items += listOf(currentRegistrationField, currentSeparator)
        }

        items += listOf(vehicleFilePicker, filePickerSeparator, registrationNumberField, vehicleTypeField)
        view?.onVehicleTypesLoaded(this, items)
    }

    /**
     * Recomputes the required markers from installFields; for example, the odometer label becomes
     * its text plus " *" when the odometer template is required. The usage type row is always
     * marked, and the registration row is also marked whenever registrationNumberOptional is set.
     */
    private fun refreshFieldLabels() {
        usageTypeField.title = normalize("machine_usage_type") + fieldSuffix
        registrationNumberField.label = if (hasFieldType(VehicleProperty.registrationNumber) &&
            isFieldRequired(VehicleProperty.registrationNumber) ||
            registrationNumberOptional
        ) {
            normalize("machine_registration_number") + fieldSuffix
        } else normalize("machine_registration_number")
        odometerField.label = if (hasFieldType(VehicleProperty.odometer) &&
            isFieldRequired(VehicleProperty.odometer)
        ) {
            normalize("odometer_value") + fieldSuffix
        } else normalize("odometer_value")
        engineHoursField.label = if (hasFieldType(VehicleProperty.engineHours) &&
            isFieldRequired(VehicleProperty.engineHours)
        ) {
            normalize("machine_engine_hours") + fieldSuffix
        } else normalize("machine_engine_hours")
        productionHoursField.label = if (hasFieldType(VehicleProperty.productionHours) &&
            isFieldRequired(VehicleProperty.productionHours)
        ) {
            normalize("machine_production_hours") + fieldSuffix
        } else normalize("machine_production_hours")
    }

    /**
     * Null and unknown both show the not-selected text, but the raw value is kept as payload,
     * unknown included; getSelectedVehicleType maps unknown to null.
     */
    private fun setVehicleType(type: VehicleCategory?) {
        if (type == null || type == VehicleCategory.unknown) {
            vehicleTypeField.value = normalize("install_not_selected")
        } else {
            vehicleTypeField.value = type.vehicleTypeName
        }
        vehicleTypeField.payload = type
        vehicleTypeField.bind()
    }

    /**
     * Only null shows the not-selected text. CarUsageType.unknown is shown by its own name, yet
     * validateAndSubmit still rejects it.
     */
    private fun setUsageType(type: CarUsageType?) {
        if (type == null) {
            usageTypeField.value = normalize("install_not_selected")
        } else {
            usageTypeField.value = type.carCategoryName()
        }
        usageTypeField.payload = type
        usageTypeField.bind()
    }

    /**
     * The row is editable only when forceShow is false and machineEditable is true. For example,
     * with locked false and editable true, forceShow true still gives a read-only row with no
     * disclosure. A null company shows an empty value.
     */
    private fun updateOrganisationField(company: Company2?, forceShow: Boolean) {
        val visible = !forceShow && machineEditable
        organisationField.disclosureVisible = visible
        organisationField.clickable = visible
        organisationField.readOnly = !visible
        organisationField.value = company?.name ?: ""
        organisationField.payload = company
        organisationField.bind()
    }

    private fun setFuelType(fuelType: FuelType?) {
        if (fuelType != null) {
            fuelTypeField.value = FuelTypes.fuelTypeText(fuelType)
        } else {
            fuelTypeField.value = normalize("install_not_selected")
        }
        fuelTypeField.payload = fuelType
        fuelTypeField.bind()
    }

    /**
     * Stored first so that later fillFields calls keep this value.
     */
    fun setSerialNumber(serialNumber: String?) {
        pendingSerialNumber = serialNumber
        applySerialNumber()
    }

    private fun applySerialNumber() {
        serialNumberField.text = pendingSerialNumber
    }

    private fun hasCurrentRegistration(): Boolean {
        return currentRegistration != null
    }

    /**
     * Counts the entries that hasValidInput accepts; for example, two configured out of three
     * reads "2 of 3", with the translated word for "of".
     */
    fun updateDeviceInputCounter() {
        val configured = deviceInputs.count { it.hasValidInput() }
        deviceInputsField.value = "$configured ${normalize("of")} ${deviceInputs.size}"
        deviceInputsField.bind()
    }

    /**
     * Posts the raw payload, so null and unknown are posted as they are.
     */
    fun postVehicleTypeEvent() {
        vehicleTypeEvent.postValue(vehicleTypeField.payload as? VehicleCategory)
    }

    fun postUsageType() {
        usageTypeEvent.postValue(usageTypeField.payload as? CarUsageType)
    }

    fun postFuelType() {
        fuelTypeEvent.postValue(getFuelType())
    }

    /**
     * Posts only when a photo is set; the list holds that one photo, which is also marked as
     * selected.
     */
    fun postSelectedFile() {
        val photo = vehicleFilePicker.photo
        if (photo != null) {
            val data = TripAssignmentList()
            data.items = listOf(photo)
            data.selectedItem = photo
            fileSelectedEvent.postValue(data)
        }
    }

    /**
     * Posts only when an organisation is chosen, passing its company id together with the device.
     */
    fun postMachineInfo() {
        val company = getSelectedOrganisation()
        if (company != null) {
            val organizations = OrganizationsInputDataContainer(company.companyId, true, true, true, false, null)
            machineInfoEvent.postValue(DeviceOrganizationsInputDataContainer(organizations, device))
        }
    }

    fun postDeviceInputs() {
        deviceInputsEvent.postValue(deviceInputs)
    }

    fun goToVehicleTypeStep() {
        changeState(RegistrationStep.selectVehicleType)
    }

    /**
     * Writes the trimmed, space-free number back into the field and rebinds it, so the field shows
     * exactly what will be sent.
     */
    fun syncRegistrationNumber() {
        registrationNumberField.text = getRegistrationNumber()
        registrationNumberField.bind()
    }

    fun resetRegistrationNumber() {
        registrationNumberField.text = ""
        registrationNumberField.bind()
    }

    /**
     * Only the registration field matters here. Editing it after the first step discards the
     * templates and the filled machine data. The form is reset to a blank machine that holds the
     * new text, and the flow returns to the registration step.
     */
    override fun onTextChanged(viewModel: EditTextItem?, text: String?) {
        if (viewModel === registrationNumberField) {
            if (currentState != RegistrationStep.enterRegistrationNumber) {
                // A pending template load is dropped, so its loading state is ended here.
                if (vehicleTypeDisposable?.isDisposed == false) view?.onResume(this)
                vehicleTypeDisposable?.dispose()
                installFields = emptyList()
                updateScheduled = false
                val machine = Machine()
                machine.registrationNumber = registrationNumberField.text
                fillFields(machine)
                refreshFieldLabels()
                changeState(RegistrationStep.enterRegistrationNumber)

                // Clears the registration error 700 ms after the reset.
                debounceDisposable = Single.timer(700L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { _ -> registrationNumberField.clearError() }
            }
            // view.onLoading is called on every registration edit, in any step.
            view?.onLoading(this)
        }
    }

    /**
     * Enter in the registration field syncs the number and starts its lookup, whatever the step.
     */
    override fun onEnterPressed(viewModel: EditTextItem) {
        if (viewModel === registrationNumberField) {
            view?.onDetach(this)
            syncRegistrationNumber()
            submitRegistrationNumber()
        }
    }

    /**
     * Routes a row tap to the event for its picker. The vehicle type and usage type pickers open
     * only while their disclosure is shown, which configure ties to their editability.
     */
    override fun onDetailsItemClick(viewModel: DetailsItem) {
        when {
            viewModel === organisationField -> postMachineInfo()
            viewModel === vehicleTypeField -> if (vehicleTypeField.disclosureVisible) postVehicleTypeEvent()
            viewModel === deviceInputsField -> postDeviceInputs()
            viewModel === fuelTypeField -> postFuelType()
            viewModel == usageTypeField && usageTypeField.disclosureVisible -> postUsageType()
            else -> Unit
        }
    }

    override fun onActionClick(viewModel: ActionButtonItem) {
        if (viewModel === skipRegistrationButton) {
            view?.onDetach(this)
            skipRegistrationNumber()
        }
    }

    /**
     * Editing the photo hands the current one to the view through fileSelectedEvent.
     */
    override fun onPhotoEdit(viewModel: PhotoItem, data: ParcelableImageItem?) {
        postSelectedFile()
    }

    override fun onPhotoChanged(viewModel: PhotoItem, photo: ParcelableImageItem?) {
    }

    fun onStart() = Unit
    fun onStop() = Unit
    /**
     * Ends every pending request and the registration timer; the delayed odometer post runs on
     * GlobalScope and is not among them.
     */
    fun disposeSubscriptions() {
        vehicleTypeDisposable?.dispose()
        lookupDisposable?.dispose()
        fetchDisposable?.dispose()
        debounceDisposable?.dispose()
    }

    fun getCurrentState(): RegistrationStep = currentState

    fun getVehicleTypeMissingEvent(): SingleLiveEvent<Void> = vehicleTypeMissingEvent
    fun getUsageTypeMissingEvent(): SingleLiveEvent<Void> = usageTypeMissingEvent
    fun getRegistrationMissingEvent(): SingleLiveEvent<Void> = registrationMissingEvent
    fun getNoResponseEvent(): SingleLiveEvent<Void> = noResponseEvent
    fun getOdometerMissingEvent(): SingleLiveEvent<Void> = odometerMissingEvent
    fun getProductionHoursMissingEvent(): SingleLiveEvent<Void> = productionHoursMissingEvent
    fun getEngineHoursMissingEvent(): SingleLiveEvent<Void> = engineHoursMissingEvent
    fun getRequiredFieldsMissingEvent(): SingleLiveEvent<Void> = requiredFieldsMissingEvent
    fun getErrorMessageEvent(): SingleLiveEvent<String> = errorMessageEvent
    fun getAccessForbiddenEvent(): SingleLiveEvent<String> = accessForbiddenEvent
    fun getMessageEvent(): SingleLiveEvent<String> = messageEvent
    fun getMachineInfoEvent(): SingleLiveEvent<DeviceOrganizationsInputDataContainer> = machineInfoEvent
    fun getVehicleTypeEvent(): SingleLiveEvent<VehicleCategory> = vehicleTypeEvent
    fun getFuelTypeEvent(): SingleLiveEvent<FuelType> = fuelTypeEvent
    fun getUsageTypeEvent(): SingleLiveEvent<CarUsageType> = usageTypeEvent
    fun getDeviceInputsEvent(): SingleLiveEvent<List<DeviceConfiguration>> = deviceInputsEvent
    fun getFileSelectedEvent(): SingleLiveEvent<TripAssignmentList> = fileSelectedEvent

    /**
     * Sets the step, rebuilds its list and calls view.onDestroy. Entering the type step then loads
     * templates when a type is known, and otherwise asks the view for one.
     */
    fun changeState(state: RegistrationStep) {
        currentState = state
        reloadCurrentState()
        view?.onDestroy(this)

        if (currentState == RegistrationStep.selectVehicleType) {
            val vehicleType = getSelectedVehicleType()
            if (vehicleType != null) {
                loadInstallFields(vehicleType)
            } else {
                postVehicleTypeEvent()
            }
        }

        // Runs once per full-info visit when the odometer is shown, required and still empty. 800
        // ms later, the current odometer text goes to messageEvent.
        if (currentState == RegistrationStep.fullInfo &&
            !updateScheduled &&
            getOdometer().isEmpty() &&
            hasFieldType(VehicleProperty.odometer) &&
            isFieldRequired(VehicleProperty.odometer)
        ) {
            // Hands the current odometer text to the view shortly after the full form is shown
            GlobalScope.launch(Dispatchers.Main) {
                delay(800)
                getMessageEvent().postValue(getOdometer())
            }
            updateScheduled = true
        }
    }

    /**
     * Sets and rebinds only the odometer item; the list is not rebuilt.
     */
    fun changeOdometerText(newOdometer: String) {
        odometerField.text = newOdometer
        odometerField.bind()
    }

    fun clearEngineHours() {
        engineHoursField.clearError()
    }
    fun clearOdometer() {
        odometerField.clearError()
    }
    fun clearProductionHours() {
        productionHoursField.clearError()
    }

    fun clearRegistrationField() {
        registrationNumberField.clearError()
    }
    fun clearMachineName() {
        machineNameField.clearError()
    }

    /**
     * Rebuilds the list because the tank capacity row depends on the fuel type. It builds the
     * full-info list whatever the current step is.
     */
    fun setFuelTypeValue(type: FuelType?) {
        setFuelType(type)
        refreshVisibleFields()
    }

    /**
     * Only the usage row is rebound; no list rebuild follows.
     */
    fun setUsageTypeValue(type: CarUsageType?) {
        setUsageType(type)
    }

    /**
     * Choosing a type re-enters the type step, which loads that type's templates and moves to full
     * info on success.
     */
    fun onVehicleTypeSelected(machineVehicleTypeItem: Job) {
        setVehicleType(machineVehicleTypeItem.vehicleType)
        changeState(RegistrationStep.selectVehicleType)
    }

    /**
     * Sets the number from outside, normalizes it and looks it up, the same way pressing Enter
     * does.
     */
    fun onRegistrationNumberChanged(registrationNumber: String?) {
        registrationNumberField.text = registrationNumber
        syncRegistrationNumber()
        submitRegistrationNumber()
    }

    fun onOrganisationSelected(company: Company2?) {
        updateOrganisationField(company, false)
    }

    fun setImagePickerManager(imagePickerManager: ImagePicker) {
        vehicleFilePicker.setPhotoSource(imagePickerManager)
    }

    fun setVehicleFiles(vehicleFileItems: List<ParcelableImageItem>) {
        // Only the first item is kept; an empty list clears the photo.
        selectedFileItem = vehicleFileItems.firstOrNull()
        refreshFilePicker()
    }

    private fun refreshFilePicker() {
        vehicleFilePicker.photo = selectedFileItem
        vehicleFilePicker.refreshView()
    }

    /**
     * Replaces the list that the save and the counter use, then refreshes the counter.
     */
    fun setDeviceInputs(deviceInputs: List<DeviceConfiguration>) {
        this.deviceInputs = deviceInputs
        updateDeviceInputCounter()
    }

    /**
     * Copies each new configuration onto the current entries with the same key and ignores keys
     * that are not present. Example: a new list holding only input2 changes input2 and leaves
     * input1 and input3 as they were.
     */
    fun updateDeviceInputs(deviceInputs: List<DeviceConfiguration>) {
        deviceInputs.forEach { newConfig ->
            this.deviceInputs.forEach { currentConfig ->
                if (currentConfig.key == newConfig.key) {
                    currentConfig.configuration = newConfig.configuration
                }
            }
        }
        updateDeviceInputCounter()
    }

    fun postVehicleTypeEventNow() {
        postVehicleTypeEvent()
    }

    /**
     * Writes the normalized number back first, then runs the action for the current step.
     */
    fun onContinue() {
        syncRegistrationNumber()
        when (currentState) {
            RegistrationStep.fullInfo -> validateAndSubmit()
            RegistrationStep.selectVehicleType -> validateAndSubmitVehicleType()
            RegistrationStep.enterRegistrationNumber -> submitRegistrationNumber()
        }
    }

    /**
     * Must run before anything else. It sets the device and the flags, resets the device inputs,
     * and sets the labels, input types and editability of the item models.
     */
    fun configure(
        device: Device,
        showOrganisation: Boolean,
        registrationNumberOptional: Boolean,
        usageTypeVisible: Boolean,
        usageTypeEditable: Boolean,
        currentRegistration: String?,
        registrationNumberEditable: Boolean,
        vehicleTypeEditable: Boolean,
        locked: Boolean = false,
        editable: Boolean = true,
        odometerEditable: Boolean = true
    ) {
        this.device = device
        this.showOrganisation = showOrganisation
        this.registrationNumberOptional = registrationNumberOptional
        this.usageTypeVisible = usageTypeVisible
        this.currentRegistration = currentRegistration
        // A locked machine is never editable. editable alone still gates the odometer (with
        // odometerEditable), the hour fields, the name, the tank capacity, the photo and the
        // inputs row.
        machineEditable = !locked && editable
        deviceInputs = createDefaultInputs()
        vehicleFilePicker.enabled2 = editable
        vehicleFilePicker.placeholderRes = R.drawable.vehicle_placeholder
        currentRegistrationField.title = normalize("install_current_registration_number")
        currentRegistrationField.value = currentRegistration
        currentRegistrationField.disclosureVisible = machineEditable
        currentRegistrationField.clickable = false
        registrationNumberField.label = normalize("machine_registration_number")
        registrationNumberField.focusable = true
        // The registration field needs both its own flag and machineEditable.
        registrationNumberField.enabled = registrationNumberEditable && machineEditable
        skipRegistrationButton.label = normalize("install_skip_registration_number")
        skipRegistrationButton.textColor = R.color.StandardGoldColor
        skipRegistrationButton.tintColor = R.color.Transparent
        vehicleTypeField.title = normalize("machine_vehicle_type")
        vehicleTypeField.disclosureVisible = vehicleTypeEditable && machineEditable
        vehicleTypeField.readOnly = !vehicleTypeEditable || !machineEditable
        usageTypeField.title = normalize("machine_usage_type")
        usageTypeField.disclosureVisible = usageTypeEditable && machineEditable
        usageTypeField.readOnly = !usageTypeEditable || !machineEditable
        odometerField.label = normalize("odometer_value")
        // Decimal number keyboards for the numeric fields; validateAndSubmit still parses their
        // text with NumberParser.
        odometerField.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        odometerField.enabled = editable && odometerEditable
        engineHoursField.label = normalize("machine_engine_hours")
        engineHoursField.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        engineHoursField.enabled = editable
        productionHoursField.label = normalize("machine_production_hours")
        productionHoursField.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        productionHoursField.enabled = editable
        fuelTypeField.title = normalize("machine_fuel_type")
        fuelTypeField.disclosureVisible = machineEditable
        fuelTypeField.clickable = machineEditable
        fuelTypeField.readOnly = !machineEditable
        fuelTankCapacityField.label = normalize("machine_fuel_tank_capacity")
        fuelTankCapacityField.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        fuelTankCapacityField.enabled = editable
        machineNameField.label = normalize("machine_name")
        machineNameField.enabled = editable
        manufacturerField.label = normalize("machine_manufacturer")
        manufacturerField.enabled = machineEditable
        modelField.label = normalize("machine_model")
        modelField.enabled = machineEditable
        productionYearField.label = normalize("machine_production_year")
        productionYearField.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        productionYearField.enabled = machineEditable
        serialNumberField.label = normalize("serial_number_no_colon")
        serialNumberField.enabled = machineEditable
        deviceInputsField.title = normalize("install_device_input_configurations")
        deviceInputsField.value = normalize("install_not_selected")
        deviceInputsField.disclosureVisible = editable
        updateDeviceInputCounter()
        organisationField.title = normalize("organisation")
        // Shows the device's own company, editable when machineEditable is true.
        updateOrganisationField(device.company, false)
    }
}
