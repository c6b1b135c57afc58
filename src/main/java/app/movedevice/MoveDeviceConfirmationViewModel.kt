/*
 * Drives the confirmation step of moving a device to a new vehicle. bindInputData stores the
 * values entered on earlier steps, setupScreen turns them into the summary list, and refresh
 * starts the confirm chain. That chain may first ask, through events, about reporting the trips
 * journal. It then checks the registration, re-fetches the device, uploads images and saves the
 * machine details, removes the device, logs the move, reloads the trip summary and finally emits
 * the success event. Each step runs on the io scheduler, returns on the main thread, toggles busy
 * and hands on through a callback; failures of the logging, trip summary, fetch, upload and save
 * steps do not stop the chain.
 */
package app.movedevice

import androidx.lifecycle.viewModelScope
import api.DeviceService
import app.analytics.AnalyticsApi
import app.actions.ActionChecker
import app.device.Device
import app.device.DeviceConfiguration
import app.files.FileUploader
import app.fleet2.ApprovalPermissions
import app.fleet2.FileInfo
import app.fleet2.FuelType
import app.fleet2.Machine
import app.fleet2.NoteType
import app.fleet2.VehicleCategory
import app.format.DistanceFormatter
import app.format.NumberParser
import app.i18n.normalize
import app.install.InstallConfirmationInputDataContainer
import app.install.info.InstallInfoAdapter
import installdevice.InstallDeviceInputsItem
import app.list.items.ListItemModel
import app.machines3.AlertCategory
import app.machines3.ParcelableImageItem
import app.mapping.FuelTypes
import app.mapping.getDeviceTypeKey
import app.mapping.getInputLabel
import app.mapping.hasValidInput
import app.mapping.firstNonEmptyString
import app.mapping.isCarBenefitType
import app.mapping.toFileEntities
import app.mapping.vehicleTitle
import app.mapping.vehicleTypeName
import app.profile.UserProfile
import app.separator.TableSeparatorAdapter
import tripsreport.TripsReportInputDataContainer
import app.trip.TripApi
import vehicleinfo.VehicleInfoAdapter
import installationsteps.InstallationStepFactory
import basescreen.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import partner.PartnerManager

class MoveDeviceConfirmationViewModel : BaseViewModel() {

    private val machineRepository by inject<DeviceService>()
    private val vehicleRepository by inject<TripApi>()
    private val installationRepository by inject<ActionChecker>()
    private val mediaRepository by inject<FileUploader>()
    private val analyticsTracker by inject<AnalyticsApi>()
    private val userSession by inject<PartnerManager>()

    /**
     * A rendezvous channel: send suspends in viewModelScope until the screen collects, and
     * receiveAsFlow hands each event to one collector once, so events are not replayed to a later
     * observer.
     */
    private val eventChannel = Channel<MoveDeviceEvent>()
    val events: Flow<MoveDeviceEvent> = eventChannel.receiveAsFlow()

    lateinit var device: Device

    private val currentVehicleField = InstallInfoAdapter()
    private val machineNameField = TableSeparatorAdapter()
    private val summaryField = VehicleInfoAdapter()
    /**
     * Holds at most three install inputs and is listed only when the device itself reports inputs.
     */
    private val installInputField = InstallDeviceInputsItem()
    private val odometerField = InstallInfoAdapter()
    private val engineHoursField = InstallInfoAdapter()
    private val productionHoursField = InstallInfoAdapter()
    /**
     * Listed only when a machine description was entered.
     */
    private val machineNameRow = InstallInfoAdapter()

    /**
     * One slot per request kind: each starter disposes the previous subscription of its kind, so a
     * repeated call cancels the one in flight, and onCleared disposes them all.
     */
    private var loadDisposable: Disposable? = null
    private var verifyDisposable: Disposable? = null
    private var loggingDisposable: Disposable? = null
    private var submitDisposable: Disposable? = null
    private var fetchDeviceDisposable: Disposable? = null
    private var saveDisposable: Disposable? = null
    var machine: Machine? = null
        private set
    /**
     * Bound from the container's registrationNumber, while locationName holds the container's
     * serialNumber.
     */
    private var serialNumber: String? = null
    lateinit var vehicleType: VehicleCategory
    private var odometer: Double? = null
    private var engineHours: Double? = null
    private var productionHours: Double? = null
    private var manufacturerCode: String? = null
    private var modelCode: String? = null
    private var vehicleCategory: FuelType? = null
    /**
     * Bound from the container's fuelTankVolume and shown as the fuel tank capacity.
     */
    private var productionHoursValue: Double? = null
    /**
     * Bound from the container's productionYear and shown as the production year.
     */
    private var machineStatus: Int? = null
    private var locationName: String? = null
    private var currentMachineDescription: String? = null
    private var installInputs: List<DeviceConfiguration> = emptyList()
    private var resultFileItems: List<ParcelableImageItem> = emptyList()

    /**
     * Calls back with the trip summary, or with null on error, so the caller goes on either way.
     */
    private fun loadVehicleData(callback: ((UserProfile?) -> Unit)?) {
        loadDisposable?.dispose()
        busy.value = true
        loadDisposable = vehicleRepository.getTripSummary()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { info ->
                    busy.value = false
                    callback?.invoke(info)
                },
                {
                    busy.value = false
                    callback?.invoke(null)
                }
            )
    }

    /**
     * Calls removeDevice with the device's id: a true or false reply goes to handleInstallResult,
     * while an error goes to postError and ends the chain there.
     */
    private fun verifyMelreFen(inputDevice: Device) {
        verifyDisposable?.dispose()
        busy.value = true
        verifyDisposable = machineRepository.removeDevice(inputDevice.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { isSuccess -> handleInstallResult(isSuccess, inputDevice) },
                { error -> postError(error) }
            )
    }

    /**
     * True when the session has more than one company; the partner variant of the journal prompt
     * then wins over the car benefit check.
     */
    private fun isUserEligible(): Boolean {
        return userSession.hasMultipleCompanies()
    }

    // Reports the given log entry; the action runs whether or not that succeeds.
    private fun showConfirmationDialog(message: String, yesAction: (() -> Unit)?) {
        loggingDisposable?.dispose()
        busy.value = true
        loggingDisposable = installationRepository.isActionAllowed(message)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    busy.value = false
                    yesAction?.invoke()
                },
                { error ->
                    busy.value = false
                    yesAction?.invoke()
                }
            )
    }

    /**
     * Sends the bound device's id and the registration number, or an empty string when none, to
     * checkRegistration; an error ends the chain through postSubmitError.
     */
    private fun submitMachineMove() {
        submitDisposable?.dispose()
        busy.value = true
        submitDisposable = machineRepository.checkRegistration(device.deviceId, serialNumber ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { isSuccessful -> handleSubmitResult(isSuccessful) },
                { error -> postSubmitError(error) }
            )
    }

    /**
     * The new description comes from firstNonEmptyString over registration number, machine
     * description, manufacturer, model and serial number, passed in that order; the current one is
     * the title of the machine the device is on.
     */
    private fun showMelreFenSuccessfulMessage(inputDevice: Device) {
        val newDescription = Machine.firstNonEmptyString(serialNumber, currentMachineDescription, manufacturerCode, modelCode, locationName)
        viewModelScope.launch {
            val currentDescription = machine?.vehicleTitle
            eventChannel.send(MoveDeviceEvent.ShowMoveDeviceSuccessfulMessage(inputDevice, currentDescription, newDescription))
        }
    }

    /**
     * With no current machine, or when neither the multi-company nor the car benefit case holds,
     * the move is submitted at once. Otherwise an event carries a yes-action that opens the report
     * period view, and submitting is left to the date callbacks.
     */
    private fun showReportTripsJournalMessage() {
        val m = machine ?: run {
            submitMachineMove()
            return
        }

        if (isUserEligible()) {
            viewModelScope.launch {
                eventChannel.send(MoveDeviceEvent.ShowMoveDeviceReportTripsJournalToPartnerMessage(userSession.getSelectedCompanyName().orEmpty()) {
                    showTripsReportView()
                })
            }
        } else if (m.isCarBenefitType()) {
            viewModelScope.launch {
                eventChannel.send(MoveDeviceEvent.ShowMoveDeviceReportTripsJournalMessage(m) {
                    showTripsReportView()
                })
            }
        } else {
            submitMachineMove()
        }
    }

    /**
     * Rebuilds the list in a fixed order: current vehicle, the separator, the optional machine
     * name, the summary, the optional inputs, then odometer, engine hours and production hours,
     * each only when a value was entered.
     */
    private fun buildDisplayItems() {
        val list = arrayListOf<ListItemModel>()
        list.add(currentVehicleField)
        list.add(machineNameField)
        currentMachineDescription?.let { desc ->
            machineNameRow.setValueText(desc)
            list.add(machineNameRow)
        }
        list.add(summaryField)
        // Depends on the device's flag, not on installInputs, so the inputs item can show with
        // empty values.
        if (device.hasInputs) {
            list.add(installInputField)
        }
        odometer?.let {
            odometerField.setValueText(DistanceFormatter.formatKilometers(it, withSpace = true))
            list.add(odometerField)
        }
        engineHours?.let {
            engineHoursField.setValueText(NumberParser.formatDouble(it))
            list.add(engineHoursField)
        }
        productionHours?.let {
            productionHoursField.setValueText(NumberParser.formatDouble(it))
            list.add(productionHoursField)
        }
        devices.value = list
    }

    /**
     * Does nothing without a current machine. Otherwise it asks for today's period with forced
     * approval and manual partner reporting, without forcing odometer calibration.
     */
    private fun showTripsReportView() {
        machine?.let { currentMachine ->
            viewModelScope.launch {
                eventChannel.send(
                    MoveDeviceEvent.ShowReportPeriodView(
                        TripsReportInputDataContainer(
                            machine = currentMachine,
                            date = Date(),
                            approvePeriodState = ApprovalPermissions(),
                            shouldForceApproving = true,
                            shouldReportPartnerManually = true,
                            shouldForceCalibrateOdometer = false
                        )
                    )
                )
            }
        }
    }

    private fun postError(error: Throwable) {
        busy.value = false
        errorEvent.value = error
    }

    private fun handleInstallResult(isSuccess: Boolean, inputDevice: Device) {
        busy.value = false
        if (isSuccess) {
            // The localized format takes six arguments in this order, which must match its
            // placeholders. A missing id becomes -1, a missing registration an empty string and a
            // missing device name the localized unknown-device text; the fifth is the id of the
            // machine the device was on.
            val logFormat = normalize("logging_mycar_move_device")
            val logMessage = String.format(
                logFormat,
                inputDevice.deviceId,
                inputDevice.name ?: normalize("logging_unknown_device_code"),
                machine?.machineId ?: -1,
                machine?.registrationNumber ?: "",
                inputDevice.machine?.machineId ?: -1,
                serialNumber
            )
            // The success event waits until both the log call and the trip summary reload have
            // answered, whatever their outcome.
            showConfirmationDialog(logMessage) {
                loadVehicleData {
                    showMelreFenSuccessfulMessage(inputDevice)
                }
            }
        } else {
            viewModelScope.launch {
                eventChannel.send(MoveDeviceEvent.ShowInstallCommonErrorMessage(inputDevice))
            }
        }
    }

    private fun postSubmitError(error: Throwable) {
        busy.value = false
        errorEvent.value = error
    }

    /**
     * A false reply shows the common error for the bound device. A true reply logs
     * DeviceMoveByDriver, but only when the device has a type key, then re-fetches the device and
     * removes it.
     */
    private fun handleSubmitResult(isSuccessful: Boolean) {
        busy.value = false
        if (isSuccessful) {
            val type = device.getDeviceTypeKey()
            type?.let { analyticsTracker.logEvent("DeviceMoveByDriver", ComUnitTypeMap(it)) }

            // When the re-fetched device has a machine id, images are uploaded and details saved
            // to that machine before removal. Without one, or when the fetch failed, removal uses
            // the bound device and nothing is uploaded or saved.
            fetchDevice { fetched ->
                val deviceId = fetched?.machine?.machineId
                if (fetched != null && deviceId != null) {
                    uploadMachineImage(deviceId) {
                        verifyMelreFen(fetched)
                    }
                } else {
                    verifyMelreFen(device)
                }
            }
        } else {
            viewModelScope.launch {
                eventChannel.send(MoveDeviceEvent.ShowInstallCommonErrorMessage(device))
            }
        }
    }

    /**
     * Calls back with null on error instead of reporting it, so handleSubmitResult falls back to
     * the bound device.
     */
    private fun fetchDevice(callback: ((Device?) -> Unit)?) {
        fetchDeviceDisposable?.dispose()
        busy.value = true
        fetchDeviceDisposable = machineRepository.getDeviceById(device.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    busy.value = false
                    callback?.invoke(result)
                },
                {
                    busy.value = false
                    callback?.invoke(null)
                }
            )
    }

    /**
     * Needs bindInputData first, because populateFields reads the lateinit device and vehicleType.
     */
    fun setupScreen() {
        initLabels()
        title.value = normalize("move_device_new_vehicle_information")
        message.value = normalize("confirm")
        state.value = InstallationStepFactory.createSteps(AlertCategory.confirmation)
        populateFields()
    }

    /**
     * The date is ignored. Each of these three callbacks only submits the move, cancelling any
     * submit still in flight.
     */
    fun onStartDateChanged(date: Date?) {
        submitMachineMove()
    }

    fun onEndDateChanged(date: Date?) {
        submitMachineMove()
    }

    fun onReportDateChanged(date: Date?) {
        submitMachineMove()
    }

    /**
     * Only the first three install inputs are shown, each as a label and a description in
     * consecutive slots: input one fills the title and first value, input two the second and
     * third, input three the fourth and fifth. Any further inputs are left out.
     */
    private fun populateFields() {
        currentVehicleField.setValueText(device.machine?.description)
        summaryField.registrationNumber = serialNumber
        summaryField.vehicleType = vehicleType.vehicleTypeName
        summaryField.manufacturer = manufacturerCode
        summaryField.model = modelCode
        summaryField.serialNumber = locationName
        summaryField.fuelType = vehicleCategory?.let { FuelTypes.fuelTypeText(it) }
        summaryField.fuelTankCapacity = NumberParser.formatDouble(productionHoursValue)
        // Shows an empty string when formatInteger gives null.
        summaryField.productionYear = NumberParser.formatInteger(machineStatus) ?: ""

        if (installInputs.isNotEmpty()) {
            val c = installInputs[0]
            installInputField.setTitle(c.getInputLabel())
            installInputField.setFirstValue(getInputConfigDescription(c))
        }
        if (installInputs.size > 1) {
            val c = installInputs[1]
            installInputField.setSecondValue(c.getInputLabel())
            installInputField.setThirdValue(getInputConfigDescription(c))
        }
        if (installInputs.size > 2) {
            val c = installInputs[2]
            installInputField.setFourthValue(c.getInputLabel())
            installInputField.setFifthValue(getInputConfigDescription(c))
        }

        buildDisplayItems()
    }

    /**
     * Cancels any upload in progress before starting. On success the details are saved; on failure
     * the save is skipped and the callback runs at once.
     */
    private fun uploadMachineImage(machineId: Int, callback: (() -> Unit)?) {
        mediaRepository.cancelAll()
        busy.value = true
        mediaRepository.upload(
            NoteType.machineImage,
            "Machine",
            resultFileItems,
            null,
            null,
            { _ ->
                busy.value = false
                saveMachineDetails(machineId, callback)
            },
            { _ ->
                busy.value = false
                callback?.invoke()
            }
        )
    }

    /**
     * Sends every bound value for the given machine id, with the registration number as an empty
     * string when missing and the file items as file entities; the callback runs on success and on
     * error alike.
     */
    private fun saveMachineDetails(machineId: Int, callback: (() -> Unit)?) {
        saveDisposable?.dispose()
        busy.value = true
        saveDisposable = machineRepository.updateDevice(
            machineId,
            serialNumber ?: "",
            vehicleType,
            odometer,
            productionHours,
            engineHours,
            manufacturerCode,
            modelCode,
            machineStatus,
            vehicleCategory,
            productionHoursValue,
            locationName,
            currentMachineDescription,
            installInputs,
            FileInfo.toFileEntities(resultFileItems)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    busy.value = false
                    callback?.invoke()
                },
                {
                    busy.value = false
                    callback?.invoke()
                }
            )
    }

    /**
     * A usable input gives its configuration name, or an empty string when it has none; any other
     * input gives the localized not-used text.
     */
    private fun getInputConfigDescription(c: DeviceConfiguration): String {
        return if (c.hasValidInput()) {
            c.configuration?.name ?: ""
        } else {
            normalize("install_input_configuration_not_used")
        }
    }

    /**
     * A null container still sets the lateinit fields, to an empty Device and the unknown vehicle
     * type, and leaves both lists empty.
     */
    fun bindInputData(c: InstallConfirmationInputDataContainer?) {
        machine = c?.currentMachine
        device = c?.device ?: Device()
        serialNumber = c?.registrationNumber
        vehicleType = c?.vehicleType ?: VehicleCategory.unknown
        odometer = c?.odometer
        engineHours = c?.engineHours
        productionHours = c?.productionHours
        manufacturerCode = c?.manufacturer
        modelCode = c?.model
        vehicleCategory = c?.fuelType
        productionHoursValue = c?.fuelTankVolume
        machineStatus = c?.productionYear
        locationName = c?.serialNumber
        currentMachineDescription = c?.machineDescription
        installInputs = c?.deviceInputsList ?: emptyList()
        resultFileItems = c?.fileItemsList ?: emptyList()
    }

    private fun initLabels() {
        currentVehicleField.setTitleText(normalize("current_vehicle"))
        machineNameRow.setTitleText(normalize("machine_name"))
        odometerField.setTitleText(normalize("machine_odometer"))
        engineHoursField.setTitleText(normalize("machine_engine_hours"))
        productionHoursField.setTitleText(normalize("machine_production_hours"))
    }

    override fun start() {
    }

    /**
     * The confirm action: logs the click and starts the chain with the journal check.
     */
    override fun refresh() {
        analyticsTracker.logUserClick("MelreFenConfirmation", null)
        showReportTripsJournalMessage()
    }

    /**
     * Cancels the upload and every subscription so that no callback reaches the screen after
     * clearing; coroutines end with viewModelScope.
     */
    override fun onCleared() {
        super.onCleared()
        mediaRepository.cancelAll()
        loggingDisposable?.dispose()
        saveDisposable?.dispose()
        fetchDeviceDisposable?.dispose()
        submitDisposable?.dispose()
        verifyDisposable?.dispose()
        loadDisposable?.dispose()
    }

    /**
     * Analytics parameters with the single key ComUnitType.
     */
    private class ComUnitTypeMap(s: String) : HashMap<String, String>() {
        init {
            put("ComUnitType", s)
        }
    }

    /**
     * Events for the screen to handle; the two journal messages carry a yesAction that opens the
     * report period view when confirmed.
     */
    sealed class MoveDeviceEvent {
        data class ShowReportPeriodView(
            val inputDataContainer: TripsReportInputDataContainer,
        ) : MoveDeviceEvent()

        data class ShowMoveDeviceSuccessfulMessage(
            val device: Device,
            val currentMachineDescription: String?,
            val newMachineDescription: String?,
        ) : MoveDeviceEvent()

        class ShowInstallDeviceDeniedMessage protected constructor() : MoveDeviceEvent() {
            var device: Device? = null
                private set

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ShowInstallDeviceDeniedMessage) return false
                return device == other.device
            }

            override fun hashCode(): Int = device!!.hashCode()

            override fun toString(): String = "ShowAlbeRiaDeniedMessage(device=$device)"
        }

        data class ShowInstallCommonErrorMessage(
            val device: Device,
        ) : MoveDeviceEvent()

        data class ShowMoveDeviceReportTripsJournalToPartnerMessage(
            val partnerRepresentation: String,
            val yesAction: () -> Unit,
        ) : MoveDeviceEvent()

        data class ShowMoveDeviceReportTripsJournalMessage(
            val machine: Machine,
            val yesAction: () -> Unit,
        ) : MoveDeviceEvent()
    }
}
