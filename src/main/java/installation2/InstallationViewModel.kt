/*
 * Runs the vehicle-information step of a device installation. It loads the machine linked to the
 * device and feeds its data into an InstallVehicleInfoPresenter. When the presenter hands back the
 * entered vehicle data, it uploads the machine images, sends the install request and reports the
 * outcome through one-shot events. The presenter is built with this view model as its
 * RegistrationCallback, so step changes, busy flags and errors arrive here as callbacks. setDevice
 * must run before start or startInstallation because device is lateinit. On a successful install
 * the device is fetched again and the action is checked with isActionAllowed, and only then is the
 * confirmation data posted; each network request keeps its own Disposable, disposed before reuse
 * and in onCleared.
 */
package installation2

import app.actions.ActionChecker
import app.device.Device
import app.device.DeviceConfiguration
import app.fleet2.Company2
import app.fleet2.DeviceStatus
import app.fleet2.FileInfo
import app.fleet2.FuelType
import app.fleet2.Machine
import app.fleet2.NoteType
import app.fleet2.ResultCode
import app.fleet2.VehicleCategory
import app.files.FileUploader
import app.format.NumberRounding
import app.i18n.normalize
import app.installvehicleinfo.InstallVehicleInfoPresenter
import app.installvehicleinfo.RegistrationCallback
import app.installvehicleinfo.RegistrationStep
import app.list.items.ListItemModel
import app.machines3.ParcelableImageItem
import app.machines3.AlertCategory
import app.mapping.getOperationLabel
import app.mapping.getStepItems
import app.mapping.toFileEntities
import app.mapping.toFileItems
import app.photo.ImagePicker
import app.install.InstallConfirmationInputDataContainer
import api.DeviceService
import app.util.SingleLiveEvent
import basescreen.BaseViewModel
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Acts as the RegistrationCallback for its own presenter; the overridden callbacks turn presenter
 * stages into the base view model's busy, message, confirmed, devices and error values.
 */
class InstallationViewModel : BaseViewModel(), RegistrationCallback {

    /**
     * Posted with the current device when the install request answers unknownError or unspecified;
     * thrown errors go to errorEvent instead.
     */
    private val errorEvent3 = SingleLiveEvent<Device>()
    /**
     * Carries the entered vehicle data, the refreshed device and the uploaded files once an
     * install succeeded and the isActionAllowed call has answered.
     */
    private val installationResult = SingleLiveEvent<InstallConfirmationInputDataContainer>()
    /**
     * Posted with the current device for any of the three denied-access result codes.
     */
    private val accessDeniedEvent = SingleLiveEvent<Device>()
    /**
     * Posted with the current device when the install answers invalidDeviceCode or deviceNotFound.
     */
    private val invalidDeviceEvent = SingleLiveEvent<Device>()
    /**
     * Emitted from isValidRegistration with the machine whose registration number has just been
     * written.
     */
    private val machineFound = SingleLiveEvent<Machine>()
    /**
     * Built with this instance as its callback; its subscriptions are disposed together with the
     * view model in onCleared.
     */
    private val presenter = InstallVehicleInfoPresenter(this)

    /**
     * Must be assigned through setDevice before start, startInstallation or saveVehicle runs;
     * setDevice substitutes an empty Device for null.
     */
    lateinit var device: Device
    /**
     * When non-empty, applyMachineData pushes it into the presenter and opens the
     * registration-number step.
     */
    private var registrationNumber: String? = null
    /**
     * When set, it replaces the machine's own files as the vehicle files given to the presenter.
     */
    private var vehicleFile: ParcelableImageItem? = null
    /**
     * Holds the albeRia install request; disposed before each new upload or install attempt.
     */
    private var machineDisposable: Disposable? = null
    /**
     * Holds the getDeviceInfo load started by loadMachine.
     */
    private var updateDisposable: Disposable? = null
    /**
     * Holds the isActionAllowed call made after a successful install.
     */
    private var submitDisposable: Disposable? = null
    /**
     * Holds the getDeviceById refresh made after a successful install.
     */
    private var statusDisposable: Disposable? = null
    /**
     * True only after selectMachine; onLoading, isValidInput and clearMachineSelected reset it.
     * Its value at the moment an install succeeds is passed to getOperationLabel for the log text.
     */
    private var machineSelected = false
    val companyApi by inject<ActionChecker>()
    val installationApi by inject<DeviceService>()
    private val fileUploader by inject<FileUploader>()

    fun getErrorEvent3() = errorEvent3

    fun getInstallationResult() = installationResult

    fun getAccessDeniedEvent() = accessDeniedEvent

    fun getInvalidDeviceEvent() = invalidDeviceEvent

    fun getMachineFound() = machineFound

    fun getFilePicker() = fileUploader

    fun getPresenter() = presenter

    /**
     * Clears any shown dialog through dismissEvent before the presenter is told to continue.
     */
    override fun refresh() {
        dismissEvent.call()
        presenter.onContinue()
    }

    /**
     * Reloads the machine of the current device; a device without a machine requests id -1.
     */
    override fun start() {
        loadMachine(device.machine?.machineId ?: -1)
    }

    /**
     * Resets the selected-machine flag and, on the registration-number step, recomputes whether
     * the submit action is enabled.
     */
    override fun onLoading(representer: InstallVehicleInfoPresenter) {
        machineSelected = false
        if (presenter.getCurrentState() == RegistrationStep.enterRegistrationNumber) {
            updateSubmitEnabled()
        }
    }

    override fun onError(representer: InstallVehicleInfoPresenter, error: Throwable) {
        errorEvent.value = error
    }

    /**
     * Called by the presenter with the collected vehicle data. It forwards device.deviceId, not
     * the machineId argument, as the id for the upload and install; the other values are passed on
     * by name.
     */
    override fun saveVehicle(
        representer: InstallVehicleInfoPresenter,
        machineId: Int,
        company: Company2?,
        registrationNumber: String,
        vehicleCategory: VehicleCategory,
        odometer: Double?,
        productionHours: Double?,
        engineHours: Double?,
        productionCounty: String?,
        model: String?,
        productionYear: Int?,
        fuelType: FuelType?,
        fuelTankVolume: Double?,
        serialNumber: String?,
        comments: String?,
        deviceInputs: List<DeviceConfiguration>?,
        files: List<ParcelableImageItem>,
    ) {
        pickMachineImage(
            device.deviceId,
            company,
            registrationNumber,
            vehicleCategory,
            odometer,
            engineHours,
            productionHours,
            productionCounty,
            model,
            productionYear,
            fuelType,
            fuelTankVolume,
            comments,
            serialNumber,
            deviceInputs,
            files,
        )
    }

    /**
     * Clears busy once the presenter resumes.
     */
    override fun onResume(representer: InstallVehicleInfoPresenter) {
        busy.value = false
    }

    /**
     * Accepts every input; its only effect is clearing machineSelected, so getOperationLabel
     * receives false unless selectMachine runs again.
     */
    override fun isValidInput(
        representer: InstallVehicleInfoPresenter,
        machine: Machine,
        registrationNumber: String,
    ): Boolean {
        machineSelected = false
        return true
    }

    /**
     * Refreshes the next-step hint and the confirmed flag for whichever step the presenter is on.
     */
    override fun onDestroy(representer: InstallVehicleInfoPresenter) {
        showCurrentStep()
    }

    /**
     * Marks the view model busy while the presenter works.
     */
    override fun onStart(representer: InstallVehicleInfoPresenter) {
        busy.value = true
    }

    /**
     * Cancels pending uploads and disposes every request and the presenter's subscriptions so no
     * result is delivered after the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()

        fileUploader.cancelAll()
        submitDisposable?.dispose()
        statusDisposable?.dispose()
        updateDisposable?.dispose()
        machineDisposable?.dispose()
        presenter.disposeSubscriptions()
    }

    /**
     * Writes the number into the machine, emits it through machineFound and returns false, leaving
     * the next move to whoever observes machineFound.
     */
    override fun isValidRegistration(
        representer: InstallVehicleInfoPresenter,
        machine: Machine,
        registrationNumber: String,
    ): Boolean {
        machine.registrationNumber = registrationNumber
        machineFound.value = machine
        return false
    }

    /**
     * Dismisses any shown dialog when the presenter detaches.
     */
    override fun onDetach(representer: InstallVehicleInfoPresenter) {
        dismissEvent.call()
    }

    /**
     * Publishes the vehicle type list through the base view model's devices value.
     */
    override fun onVehicleTypesLoaded(
        representer: InstallVehicleInfoPresenter,
        vehicleInfoModelsList: List<ListItemModel>,
    ) {
        devices.value = vehicleInfoModelsList
    }

    /**
     * Marks that an existing machine was picked, copies its fields and inputs into the presenter
     * and jumps to the vehicle type step; a machine with null inputs gives an empty input list.
     */
    fun selectMachine(machine: Machine) {
        machineSelected = true

        presenter.fillFields(machine)
        presenter.updateDeviceInputs(machine.inputs ?: emptyList())
        presenter.changeState(RegistrationStep.selectVehicleType)
    }

    fun clearMachineSelected(machine: Machine) {
        machineSelected = false
    }

    /**
     * Sets the title and step list, configures the presenter for this device, then loads its
     * machine.
     */
    fun startInstallation() {
        title.value = normalize("installation")
        state.value = device.getStepItems(AlertCategory.vehicleInformation)
        presenter.configure(device, true, false, false, false, null, true, true)
        loadMachine(device.machine?.machineId ?: -1)
    }

    /**
     * Stores the device and the optional preset registration number and vehicle image used later
     * by applyMachineData.
     */
    fun setDevice(device: Device?, registrationNumber: String?, vehicleFile: ParcelableImageItem?) {
        this.device = device ?: Device()
        this.registrationNumber = registrationNumber
        this.vehicleFile = vehicleFile
    }

    fun setImagePickerManager(imagePickerManager: ImagePicker) {
        presenter.setImagePickerManager(imagePickerManager)
    }

    /**
     * Cancels running uploads and disposes the pending install, refresh and permission requests so
     * results of an earlier attempt cannot interleave, then uploads the files as machine-image
     * notes. Null entries in the upload result are dropped before the install request; an upload
     * failure goes to showInstallError, which also clears busy.
     */
    private fun pickMachineImage(
        machineId: Int,
        company: Company2?,
        registrationNumber: String,
        vehicleCategory: VehicleCategory,
        odometer: Double?,
        engineHours: Double?,
        productionHours: Double?,
        productionCounty: String?,
        model: String?,
        productionYear: Int?,
        fuelType: FuelType?,
        fuelTankVolume: Double?,
        comments: String?,
        serialNumber: String?,
        deviceInputs: List<DeviceConfiguration>?,
        files: List<ParcelableImageItem>,
    ) {
        fileUploader.cancelAll()

        machineDisposable?.dispose()
        statusDisposable?.dispose()
        submitDisposable?.dispose()

        busy.value = true
        fileUploader.upload(NoteType.machineImage, "Machine", files, null, null, { resultFileItemsList ->
            startInstall(
                machineId,
                company,
                registrationNumber,
                vehicleCategory,
                odometer,
                engineHours,
                productionHours,
                productionCounty,
                model,
                productionYear,
                fuelType,
                fuelTankVolume,
                comments,
                serialNumber,
                deviceInputs,
                resultFileItemsList.filterNotNull(),
            )
        }, { error ->
            showInstallError(error, registrationNumber)
        })
    }

    /**
     * Sends the install request on the io scheduler and handles its ResultCode on the main thread.
     * companyId falls back to -1 when no company was chosen, and productionCounty is sent as
     * manufacturer.
     */
    private fun startInstall(
        machineId: Int,
        company: Company2?,
        registrationNumber: String,
        vehicleCategory: VehicleCategory,
        odometer: Double?,
        engineHours: Double?,
        productionHours: Double?,
        productionCounty: String?,
        model: String?,
        productionYear: Int?,
        fuelType: FuelType?,
        fuelTankVolume: Double?,
        comments: String?,
        serialNumber: String?,
        deviceInputs: List<DeviceConfiguration>?,
        files: List<ParcelableImageItem>,
    ) {
        machineDisposable?.dispose()

        machineDisposable = installationApi
            .albeRia(
                deviceId = machineId,
                companyId = company?.companyId ?: -1,
                registrationNumber = registrationNumber,
                vehicleType = vehicleCategory,
                odometer = odometer,
                engineHours = engineHours,
                productionHours = productionHours,
                manufacturer = productionCounty,
                model = model,
                productionYear = productionYear,
                fuelType = fuelType,
                fuelTankVolume = fuelTankVolume,
                description = comments,
                serialNumber = serialNumber,
                inputs = deviceInputs,
                files = FileInfo.toFileEntities(files),
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ status ->
                handleInstallStatus(
                    status,
                    company,
                    registrationNumber,
                    vehicleCategory,
                    odometer,
                    engineHours,
                    productionHours,
                    productionCounty,
                    model,
                    productionYear,
                    fuelType,
                    fuelTankVolume,
                    comments,
                    serialNumber,
                    deviceInputs,
                    files,
                )
            }, { error ->
                showInstallError(error, registrationNumber)
            })
    }

    /**
     * Clears busy first, then maps the ResultCode to exactly one outcome; codes not listed here
     * produce no event.
     */
    private fun handleInstallStatus(
        status: ResultCode,
        company: Company2?,
        registrationNumber: String,
        vehicleCategory: VehicleCategory,
        odometer: Double?,
        engineHours: Double?,
        productionHours: Double?,
        productionCounty: String?,
        model: String?,
        productionYear: Int?,
        fuelType: FuelType?,
        fuelTankVolume: Double?,
        comments: String?,
        serialNumber: String?,
        deviceInputs: List<DeviceConfiguration>?,
        files: List<ParcelableImageItem>,
    ) {
        busy.value = false

        when (status) {
            ResultCode.success -> {
                // Refresh the device, log the installation, then show the confirmation data
                updateDeviceOnServer(device) { refreshedDevice ->
                    device = refreshedDevice

                    // machineSelected is read here, when the success arrives, not when the request
                    // was sent.
                    val operation = refreshedDevice.getOperationLabel(machineSelected)
                    // Arguments fill the localized template in this order: device id, device name
                    // (or the unknown-device text when the name is null), registration number,
                    // operation label.
                    val details = String.format(
                        normalize("logging_installation_install_device"),
                        refreshedDevice.deviceId,
                        refreshedDevice.name ?: normalize("logging_unknown_device_code"),
                        registrationNumber,
                        operation,
                    )
                    // The confirmation is posted after isActionAllowed answers, whether that call
                    // succeeds or fails.
                    verifyCompany(details) {
                        // refreshedDevice is the fetched device, or the previous one if the fetch
                        // failed. Odometer is rounded to zero decimals through NumberRounding, and
                        // a null result becomes 0.0; the other values pass through unchanged.
                        installationResult.value = InstallConfirmationInputDataContainer(
                            null,
                            refreshedDevice,
                            registrationNumber,
                            vehicleCategory,
                            NumberRounding.round(odometer, 0) ?: 0.0,
                            engineHours,
                            productionHours,
                            company?.name,
                            productionCounty,
                            model,
                            fuelType,
                            fuelTankVolume,
                            productionYear,
                            serialNumber,
                            comments,
                            deviceInputs,
                            files,
                        )
                    }
                }
            }
            // All three denied-access codes share one event carrying the current device.
            ResultCode.deniedAccessToCompany,
            ResultCode.deniedAccessToOldMachine,
            ResultCode.deniedAccessToNewMachine,
            -> {
                accessDeniedEvent.value = device
            }
            // A bad device code and a missing device share one event.
            ResultCode.invalidDeviceCode,
            ResultCode.deviceNotFound,
            -> {
                invalidDeviceEvent.value = device
            }
            // Server-reported unknown and unspecified results use errorEvent3, keeping them apart
            // from thrown errors in errorEvent.
            ResultCode.unknownError,
            ResultCode.unspecified,
            -> {
                errorEvent3.value = device
            }
            else -> Unit
        }
    }

    /**
     * Releases the busy state and publishes the error after a failed upload or install request.
     */
    private fun showInstallError(error: Throwable, registrationNumber: String?) {
        busy.value = false
        errorEvent.value = error
    }

    /**
     * Runs isActionAllowed with the log text. Both the success and the error handler clear busy
     * and invoke the callback, so the outcome of the check never prevents the callback from
     * running.
     */
    private fun verifyCompany(details: String, callbackTo: (() -> Unit)?) {
        submitDisposable?.dispose()
        busy.value = true

        submitDisposable = companyApi
            .isActionAllowed(details)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                busy.value = false
                callbackTo?.invoke()
            }, {
                busy.value = false
                callbackTo?.invoke()
            })
    }

    /**
     * Fetches the device by id. On failure the callback still runs with the device passed in, so
     * the success flow continues with the data already held.
     */
    private fun updateDeviceOnServer(
        device: Device,
        callbackTo: ((Device) -> Unit)?,
    ) {
        statusDisposable?.dispose()
        busy.value = true

        statusDisposable = installationApi
            .getDeviceById(device.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ all ->
                busy.value = false
                callbackTo?.invoke(all)
            }, {
                busy.value = false
                callbackTo?.invoke(device)
            })
    }

    /**
     * Only one load runs at a time because the previous one is disposed first. enabled is true
     * while the request is subscribed and false once it succeeds, fails or is disposed.
     */
    private fun loadMachine(machineId: Int) {
        updateDisposable?.dispose()

        updateDisposable = installationApi
            .getDeviceInfo(machineId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { enabled.value = true }
            .doFinally {
                enabled.value = false
            }
            .subscribe({ machine ->
                applyMachineData(machine)
            }, { error ->
                showMachineError(error)
            })
    }

    /**
     * Reports the load failure and falls back to the registration-number step so the user can
     * still enter a number.
     */
    private fun showMachineError(error: Throwable) {
        errorEvent.value = error
        presenter.changeState(RegistrationStep.enterRegistrationNumber)
    }

    /**
     * Chooses the step in priority order: a preset registration number, then a device in delivered
     * or shelfed state, otherwise the machine's fields are filled and the vehicle type step opens.
     * Example: registrationNumber null and comUnitState delivered lead to enterRegistrationNumber
     * without filling fields.
     */
    private fun applyMachineData(machine: Machine) {
        presenter.updateDeviceInputs(machine.inputs ?: emptyList())
        presenter.setSerialNumber(machine.serialNumber)
        // A vehicleFile given to setDevice replaces the machine's files; only when it is null are
        // machine.files converted, with null treated as an empty list.
        vehicleFile?.let { presenter.setVehicleFiles(listOf(it)) }
            ?: presenter.setVehicleFiles(
                FileInfo.toFileItems(machine.files ?: emptyList()),
            )

        // Copied to a local val so the smart cast to String holds for the call below.
        val existingRegistration = registrationNumber
        if (!existingRegistration.isNullOrEmpty()) {
            presenter.onRegistrationNumberChanged(existingRegistration)
            presenter.changeState(RegistrationStep.enterRegistrationNumber)
        } else if (device.comUnitState == DeviceStatus.delivered || device.comUnitState == DeviceStatus.shelfed) {
            presenter.changeState(RegistrationStep.enterRegistrationNumber)
        } else {
            presenter.fillFields(machine)
            presenter.changeState(RegistrationStep.selectVehicleType)
        }
    }

    // Updates the "next" hint for the step the presenter is currently on
    private fun showCurrentStep() {
        // Steps other than these three leave message and confirmed untouched.
        when (presenter.getCurrentState()) {
            RegistrationStep.enterRegistrationNumber -> showRegistrationStep()
            RegistrationStep.selectVehicleType -> showVehicleTypeStep()
            RegistrationStep.fullInfo -> showFullInfoStep()
            else -> Unit
        }
    }

    /**
     * The last step shows the confirmation hint and always enables the submit action.
     */
    private fun showFullInfoStep() {
        message.value = "${normalize("next")}: ${normalize("confirmation")}"
        confirmed.value = true
    }

    /**
     * confirmed follows the presenter's registration number: an empty string disables submit, any
     * other text enables it.
     */
    private fun updateSubmitEnabled() {
        confirmed.value = presenter.getRegistrationNumber().isNotEmpty()
    }

    /**
     * Unlike the other steps, submit here depends on whether a registration number has been
     * entered.
     */
    private fun showRegistrationStep() {
        message.value = "${normalize("next")}: ${normalize("install_check_registration_number")}"
        updateSubmitEnabled()
    }

    /**
     * The vehicle type step always enables submit; its fields are checked later by the presenter.
     */
    private fun showVehicleTypeStep() {
        message.value = "${normalize("next")}: ${normalize("install_enter_vehicle_info")}"
        confirmed.value = true
    }
}
