/*
 * Drives a vehicle-installation flow for one device. It receives callbacks from an
 * InstallVehicleInfoPresenter, calls device, trip and action services through RxJava, and reports
 * each outcome to the screen through one-shot SingleLiveEvent fields and the base class's live
 * values. Saving a vehicle uploads its images first, then submits the machine through albeRia and
 * maps the ResultCode to an event; on success it calls removeDevice, logs an analytics event, runs
 * an action check, loads the trip summary and picks the next screen. setInitialState should run
 * before these flows, because currentDevice and the other input fields start as defaults. Each Rx
 * request keeps its own Disposable, which is disposed before that request is subscribed again and
 * in onCleared.
 */
package app.ralrevex

import app.analytics.AnalyticsApi
import api.DeviceService
import app.access.UserAccess
import app.actions.ActionChecker
import app.device.Device
import app.device.DeviceConfiguration
import app.files.FileUploader
import app.fleet2.Company2
import app.fleet2.DeviceStatus
import app.fleet2.FileInfo
import app.fleet2.FuelType
import app.fleet2.Machine
import app.fleet2.MenuItem2
import app.fleet2.NoteType
import app.fleet2.ResultCode
import app.fleet2.VehicleCategory
import app.i18n.normalize
import app.installvehicleinfo.InstallVehicleInfoPresenter
import app.installvehicleinfo.RegistrationCallback
import app.installvehicleinfo.RegistrationStep
import app.list.items.ListItemModel
import app.machines3.ParcelableImageItem
import app.mapping.getDeviceTypeKey
import app.mapping.getInstallationHelpUrl
import app.mapping.getOperationLabel
import app.mapping.toFileEntities
import app.mapping.toFileItems
import app.profile.UserProfile
import simpleinstall.SimpleInstallVehicleInfoInputDataContainer
import app.trip.TripApi
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import api.error.ApiErrorCode
import app.photo.ImagePicker
import java.util.Date
import java.util.Locale
import org.koin.core.component.inject
import tabledetails2.TableDetailsViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Serves both as the view model behind the table-details base screen and as the
 * RegistrationCallback that its own presenter, built with this, calls back into.
 */
class RalreVexViewModel : TableDetailsViewModel(), RegistrationCallback {

    /**
     * UserAccess supplies contractSettings and the module flags that decide whether a registration
     * number must match and whether the my-car step is required.
     */
    val carRepository: UserAccess by inject()
    val installationApi: DeviceService by inject()
    val scheduleRepository: TripApi by inject()
    val registrationRepository: ActionChecker by inject()
    val fileUploader: FileUploader by inject()
    /**
     * Used only to log the simplified-install event, with a ComUnitTypeMap as its parameters.
     */
    private val preferences: AnalyticsApi by inject()

    /**
     * Separate from the base class's loading value: applyLoadedDevice sets it true and then false,
     * and handleInstallError sets it false.
     */
    val loadingLiveData = SingleLiveEvent<Boolean>()
    val machineLiveData = SingleLiveEvent<Device>()
    val machineFoundLiveData = SingleLiveEvent<Machine>()
    /**
     * Carries the registration number the user typed when it fails isRegistrationNumberMatching.
     */
    val registrationErrorLiveData: SingleLiveEvent<String> = SingleLiveEvent()
    val deniedAccessLiveData = SingleLiveEvent<Device>()
    val invalidDeviceLiveData = SingleLiveEvent<Device>()
    val unknownErrorLiveData = SingleLiveEvent<Device>()
    val vehicleTypeRequiredLiveData = SingleLiveEvent<Void>()
    val registrationNumberLiveData = SingleLiveEvent<String>()
    val noRegistrationLiveData = SingleLiveEvent<Void>()
    val registrationNumberRequiredLiveData = SingleLiveEvent<Void>()
    /**
     * Fires when the device-details lookup fails with an ApiException whose code is NULL_RESPONSE
     * or NOT_FOUND.
     */
    val nullResponseLiveData = SingleLiveEvent<Void>()

    /**
     * The presenter owns the current RegistrationStep and the form contents; onCleared disposes
     * its subscriptions.
     */
    val representer = InstallVehicleInfoPresenter(this)
    /**
     * Set true only by selectMachine and reset by onLoading, isValidInput and
     * setMachineFromSearch; getOperationLabel reads it to build the success message.
     */
    private var isVehicleFromSearch = false
    private var machineDetailsDisposable: Disposable? = null
    private var registerDisposable: Disposable? = null
    private var uploadDisposable: Disposable? = null
    private var installDisposable: Disposable? = null
    private var simplifiedInstallDisposable: Disposable? = null
    private var loadMachineDisposable: Disposable? = null
    private var deviceLookupDisposable: Disposable? = null
    private var machineImageDisposable: Disposable? = null
    /**
     * Holds an empty Device until setInitialState or applyLoadedDevice replaces it; every result
     * event reports this device.
     */
    private var currentDevice: Device = Device()
    private var registrationNumber: String? = null
    private var pendingFileItem: ParcelableImageItem? = null
    private var vehicleType: VehicleCategory? = null
    /**
     * Taken from shouldSuggestSetAsDriver and true when that is absent; checkVehicleTypeAndNext
     * raises vehicleTypeRequiredLiveData only while it is true.
     */
    private var isRegistrationNumberRequired = true

    override fun onStart(representer: InstallVehicleInfoPresenter) {
        loading.setValue(true)
    }

    /**
     * In the registration-number step, the dialog is shown only once the presenter holds a
     * non-empty number.
     */
    override fun onLoading(representer: InstallVehicleInfoPresenter) {
        isVehicleFromSearch = false
        if (this.representer.getCurrentState() == RegistrationStep.enterRegistrationNumber) {
            (dialogVisible.setValue(this.representer.getRegistrationNumber().isNotEmpty()))
        }
    }

    override fun onError(
        representer: InstallVehicleInfoPresenter,
        error: Throwable,
    ) {
        // Forwards the presenter's error to the base class's emptyVisible value.
        emptyVisible.setValue(error)
    }

    override fun onDetach(representer: InstallVehicleInfoPresenter) {
        (refreshing.call())
    }

    /**
     * Fires refreshing, then asks the presenter to move on to its next step.
     */
    override fun loadExpenses() {
        (refreshing.call())
        representer.onContinue()
    }

    override fun onRefresh() = Unit

    override fun isValidInput(
        representer: InstallVehicleInfoPresenter,
        machine: Machine,
        registrationNumber: String,
    ): Boolean {
        // Accepts every input; its only effect is to clear the from-search flag.
        isVehicleFromSearch = false
        return true
    }

    fun setMachineFromSearch(machine: Machine) {
        isVehicleFromSearch = false
    }

    /**
     * Compares case-insensitively in the default locale: contract number "AB123" and input "ab123"
     * both become "ab123" and match. On a mismatch, or with no contractSettings, the result is
     * false without the installation module and true with it.
     */
    private fun isRegistrationNumberMatching(registrationNumber: String): Boolean {
        val currentMachine = carRepository.contractSettings
        return when {
            currentMachine?.registrationNumber?.lowercase(Locale.getDefault()) ==
                registrationNumber.lowercase(Locale.getDefault()) -> true
            !isInstallationRequired() -> false
            else -> true
        }
    }

    /**
     * True when the user has the installation module.
     */
    private fun isInstallationRequired(): Boolean = carRepository.hasModule(MenuItem2.installation)

    override fun isValidRegistration(
        representer: InstallVehicleInfoPresenter,
        machine: Machine,
        registrationNumber: String,
    ): Boolean {
        // The outcome is reported through machineFoundLiveData or registrationErrorLiveData.
        return if (isRegistrationNumberMatching(registrationNumber)) {
            // Writes the typed number into the machine before it is emitted.
            machine.registrationNumber = registrationNumber
            (machineFoundLiveData.setValue(machine))
            // Returns false on both branches; the caller learns the outcome only through the two
            // events.
            false
        } else {
            (registrationErrorLiveData.setValue(registrationNumber))
            false
        }
    }

    override fun onVehicleTypesLoaded(
        representer: InstallVehicleInfoPresenter,
        vehicleInfoModelsList: List<ListItemModel>,
    ) {
        // Passes the presenter's vehicle-type list items to the base class's errorEvents value.
        errorEvents.setValue(vehicleInfoModelsList)
    }

    override fun saveVehicle(
        representer: InstallVehicleInfoPresenter,
        machineId: Int,
        company: Company2?,
        registrationNumber: String,
        vehicleType: VehicleCategory,
        tankCapacity: Double?,
        saveDailyData: Double?,
        odometerValue: Double?,
        model: String?,
        modelYear: String?,
        modelYearValue: Int?,
        fuel: FuelType?,
        batteryCapacity: Double?,
        batteryMetric: String?,
        generalTextValue: String?,
        deviceInputs: List<DeviceConfiguration>?,
        fileItemsList: List<ParcelableImageItem>,
    ) {
        // Pending uploads are cancelled first, so images from an earlier save attempt cannot reach
        // this install.
        fileUploader.cancelAll()
        (loading.setValue(true))
        // Images go up as machineImage notes under "Machine". Only a successful upload calls
        // installMachine, with null entries dropped; an upload failure goes to postFailure and no
        // install is sent.
        fileUploader.upload(
            NoteType.machineImage,
            "Machine",
            fileItemsList,
            null,
            null,
            { files ->
                installMachine(
                    machineId,
                    company,
                    registrationNumber,
                    vehicleType,
                    tankCapacity,
                    saveDailyData,
                    odometerValue,
                    model,
                    modelYear,
                    modelYearValue,
                    fuel,
                    batteryCapacity,
                    batteryMetric,
                    generalTextValue,
                    deviceInputs,
                    files.filterNotNull(),
                )
            },
            { error -> (postFailure(error)) },
        )
    }

    /**
     * Here key is the registration number. A missing company is sent as id -1 and a null key as an
     * empty string; the ResultCode arrives on the main thread and goes to handleInstallStatus.
     */
    private fun installMachine(
        machineId: Int,
        company: Company2?,
        key: String?,
        vehicleType: VehicleCategory,
        tankCapacity: Double?,
        saveDailyData: Double?,
        odometerValue: Double?,
        model: String?,
        modelYear: String?,
        modelYearValue: Int?,
        fuel: FuelType?,
        batteryCapacity: Double?,
        batteryMetric: String?,
        generalTextValue: String?,
        deviceInputs: List<DeviceConfiguration>?,
        files: List<ParcelableImageItem>,
    ) {
        // Disposing first means a repeated save replaces the earlier request instead of running
        // beside it.
        installDisposable?.dispose()
        (loading.setValue(true))
        installDisposable = (installationApi
            .albeRia(
                machineId,
                company?.companyId ?: -1,
                key ?: "",
                vehicleType,
                tankCapacity,
                saveDailyData,
                odometerValue,
                model,
                modelYear,
                modelYearValue,
                fuel,
                batteryCapacity,
                batteryMetric,
                generalTextValue,
                deviceInputs,
                FileInfo.toFileEntities(files),
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { }
            .doFinally { })
            .subscribe(
                { installStatus -> handleInstallStatus(machineId, key, installStatus) },
                { postFailure(it) },
            )
    }

    private fun checkVehicleTypeAndNext() {
        // Vehicle type is demanded only when both flags hold; otherwise the flow goes straight to
        // navigateAfterDeviceCheck.
        if (isRegistrationNumberRequired && isMyCarRequired()) {
            (vehicleTypeRequiredLiveData.call())
        } else {
            navigateAfterDeviceCheck()
        }
    }

    private fun isMyCarRequired(): Boolean {
        // True when the my-car module is on but the user has no valid user id.
        return carRepository.hasModule(MenuItem2.myCar) && !carRepository.hasValidUserId()
    }

    private fun handleInstallStatus(
        machineId: Int,
        key: String?,
        installStatus: ResultCode,
    ) {
        // Loading is cleared before the mapping, so codes matched by the else branch end quietly
        // with no event.
        loading.setValue(false)
        // Example: deniedAccessToOldMachine emits currentDevice on deniedAccessLiveData; only
        // success goes on to registerMachine, with the same machine id and number.
        when (installStatus) {
            ResultCode.unspecified,
            ResultCode.unknownError,
            -> unknownErrorLiveData.setValue(currentDevice)
            ResultCode.deviceNotFound,
            ResultCode.invalidDeviceCode,
            -> invalidDeviceLiveData.setValue(currentDevice)
            ResultCode.deniedAccessToCompany,
            ResultCode.deniedAccessToOldMachine,
            ResultCode.deniedAccessToNewMachine,
            -> deniedAccessLiveData.setValue(currentDevice)
            ResultCode.success -> registerMachine(machineId, key)
            else -> Unit
        }
    }

    private fun handleSimplifiedInstall(
        isSuccess: Boolean,
        key: String?,
    ) {
        // The same call clears loading for success and failure.
        loading.setValue(false)
        when {
            isSuccess -> {
                // The analytics event is logged only when the device yields a type key.
                currentDevice.getDeviceTypeKey()?.let {
                    preferences.logEvent("RalreVexSimplified", ComUnitTypeMap(it))
                }
                // The message is filled with the device id, its name or a localized unknown-code
                // text, the registration number and the operation label. After the action check,
                // the trip summary loads, then checkVehicleTypeAndNext picks the next screen.
                showDeviceMessage(
                    normalize("logging_simple_install_device").format(
                        currentDevice.deviceId,
                        currentDevice.name ?: normalize("logging_unknown_device_code"),
                        key,
                        currentDevice.getOperationLabel(isVehicleFromSearch),
                    ),
                ) { loadProfile { checkVehicleTypeAndNext() } }
            }
            else -> unknownErrorLiveData.setValue(currentDevice)
        }
    }

    /**
     * Used only for the device-details lookup; it clears loadingLiveData rather than loading.
     */
    private fun handleInstallError(it: Throwable) {
        (loadingLiveData.setValue(false))
        // A missing response or NOT_FOUND gets its own event; every other error goes to
        // emptyVisible.
        if (it is ApiException && (it.errorCode == ApiErrorCode.NULL_RESPONSE || it.errorCode == ApiErrorCode.NOT_FOUND)) {
            (nullResponseLiveData.call())
        } else {
            (emptyVisible.setValue(it))
        }
    }

    /**
     * Runs after a successful install: it calls removeDevice for the machine and passes its
     * Boolean result to handleSimplifiedInstall; an error goes to postFailureAndNotify.
     */
    private fun registerMachine(
        machineId: Int,
        key: String?,
    ) {
        simplifiedInstallDisposable?.dispose()
        (loading.setValue(true))
        simplifiedInstallDisposable = (installationApi
            .removeDevice(machineId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()))
            .subscribe(
                { isSuccess ->
                    handleSimplifiedInstall(isSuccess, key)
                },
                { postFailureAndNotify(it) },
            )
    }

    /**
     * The Boolean comes from isLocked. True loads the trip summary and then navigates; false posts
     * an ApiException with UNKNOWN_ERROR.
     */
    private fun handleRalreVexStatus(inputs: Boolean) {
        (loading.setValue(false))
        if (inputs) {
            loadProfile {
                navigateAfterDeviceCheck()
            }
        } else {
            (emptyVisible.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR)))
        }
    }

    /**
     * Fetches the device details while showLoading is true; success passes the device, and the
     * possibly null machine, to applyLoadedDevice.
     */
    private fun loadMachineDetails(
        machineId: Int,
        machine: Machine?,
    ) {
        registerDisposable?.dispose()
        registerDisposable = (
            (
                (
                    installationApi
                        .getDeviceDetails(machineId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                    )
                    .doOnSubscribe {
                        (showLoading.setValue(true))
                    }
                    .doFinally {
                        (showLoading.setValue(false))
                    }
            )
                .subscribe(
                    { applyLoadedDevice(it, machine) },
                    { handleInstallError(it) },
                )
            )
    }

    /**
     * Makes the device current, configures the presenter, and copies inputs, serial number and
     * files from the machine; a missing machine gives empty lists and a null serial.
     */
    private fun applyLoadedDevice(
        device: Device,
        machine: Machine?,
    ) {
        (loadingLiveData.setValue(true))
        currentDevice = device
        representer.configure(
            device,
            true,
            false,
            false,
            false,
            null,
            true,
            true,
        )
        val inputs = machine?.inputs.orEmpty()
        (representer.updateDeviceInputs(inputs))
        representer.setSerialNumber(machine?.serialNumber)
        val items = machine?.files.orEmpty()
        // A pendingFileItem from setInitialState takes the place of the machine's own files.
        pendingFileItem?.let {
            (representer.setVehicleFiles(listOf(it)))
        } ?: (representer.setVehicleFiles(FileInfo.toFileItems(items)))
        // A preset number is fed to the presenter, but the status check below sets the step again,
        // so the final step depends only on comUnitState.
        registrationNumber?.takeIf { it.isNotEmpty() }?.let {
            (representer.onRegistrationNumberChanged(it))
            representer.changeState(RegistrationStep.enterRegistrationNumber)
        }
        // Delivered or shelfed devices only need the registration number step.
        if (device.comUnitState == DeviceStatus.delivered ||
            device.comUnitState == DeviceStatus.shelfed
        ) {
            representer.changeState(RegistrationStep.enterRegistrationNumber)
        } else {
            // Other states prefill the form from the machine and ask for the vehicle type.
            representer.fillFields(machine)
            representer.changeState(RegistrationStep.selectVehicleType)
        }
        (loadingLiveData.setValue(false))
    }

    /**
     * True only without the installation module, with a pending image, a non-empty number and a
     * known vehicle type; a null type counts as unknown.
     */
    private fun shouldShowRegistrationScreen(): Boolean {
        return !isInstallationRequired() &&
            pendingFileItem != null &&
            !registrationNumber.isNullOrEmpty() &&
            (vehicleType ?: VehicleCategory.unknown) != VehicleCategory.unknown
    }

    private fun navigateAfterDeviceCheck() {
        // A null help URL becomes empty, so such devices get noRegistrationLiveData.
        val typeKey = currentDevice.getInstallationHelpUrl().orEmpty()
        if (typeKey.isNotEmpty()) {
            (registrationNumberRequiredLiveData.call())
        } else {
            (noRegistrationLiveData.call())
        }
    }

    /**
     * The callback runs on success with the summary and on failure with null, so the flow
     * continues whether the fetch fails or not; loading is true while it runs.
     */
    private fun loadProfile(onLoaded: (UserProfile?) -> Unit) {
        loadMachineDisposable?.dispose()
        loadMachineDisposable =
            (
                (
                    scheduleRepository.getTripSummary()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                    )
                    .doOnSubscribe {
                        (loading.setValue(true))
                    }
                    .doFinally {
                        (loading.setValue(false))
                    }
                )
                .subscribe(
                    { onLoaded(it) },
                    {
                        onLoaded(null)
                    },
                )
    }

    private fun showFullInfoStep() {
        (optionItems.setValue(normalize("confirm")))
        dialogVisible.setValue(true)
    }

    private fun showRegistrationStep() {
        (optionItems.setValue(normalize("next") + ": " + normalize("install_check_registration_number")))
        (dialogVisible.setValue(representer.getRegistrationNumber().isNotEmpty()))
    }

    private fun showVehicleTypeStep() {
        (optionItems.setValue(normalize("next") + ": " + normalize("install_enter_vehicle_info")))
        dialogVisible.setValue(true)
    }

    /**
     * Sets the button label and dialog flag for the presenter's current step; other steps leave
     * both unchanged.
     */
    private fun resolveRepresenterStep() {
        (
            when (representer.getCurrentState()) {
                RegistrationStep.selectVehicleType -> showVehicleTypeStep()
                RegistrationStep.enterRegistrationNumber -> showRegistrationStep()
                RegistrationStep.fullInfo -> showFullInfoStep()
                else -> Unit
            }
        )
    }

    /**
     * Asks whether the machine is locked at the current time; the answer goes to
     * handleRalreVexStatus and an error to postErrorState.
     */
    private fun registerDevice(machineId: Int) {
        machineImageDisposable?.dispose()
        machineImageDisposable =
            (
                scheduleRepository
                    .isLocked(Date(), machineId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                )
                .subscribe(
                    { success -> handleRalreVexStatus(success) },
                    { error -> postErrorState(error) },
                )
    }

    private fun postErrorState(error: Throwable) {
        (loading.setValue(false))
        (emptyVisible.setValue(error))
    }

    /**
     * Goes on to loadMachineDetails whether this succeeds or fails, with a null machine on
     * failure. The showLoading set here is cleared by that call's doFinally.
     */
    private fun loadMachineById(machineId: Int) {
        machineDetailsDisposable?.dispose()
        machineDetailsDisposable =
            (
                installationApi
                    .getDeviceInfo(machineId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                )
                .doOnSubscribe {
                    (showLoading.setValue(true))
                }
                .subscribe(
                    { loadMachineDetails(machineId, it) },
                    { loadMachineDetails(machineId, null) },
                )
    }

    /**
     * Looks up the device by id and hands on its machine id, or null when the lookup fails or the
     * device has no machine.
     */
    private fun loadMachineImage(
        device: Device,
        onImageLoaded: (machineId: Int?) -> Unit,
    ) {
        deviceLookupDisposable?.dispose()
        deviceLookupDisposable =
            (
                (
                    installationApi
                        .getDeviceById(device.deviceId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                    )
                    .doOnSubscribe {
                        (loading.setValue(true))
                    }
                    .doFinally {
                        (loading.setValue(false))
                    }
                )
                .subscribe(
                    { onImageLoaded(it.machine?.machineId) },
                    { onImageLoaded(null) },
                )
    }

    private fun postFailureAndNotify(it: Throwable) {
        (loading.setValue(false))
        (emptyVisible.setValue(it))
    }

    private fun postFailure(it: Throwable) {
        (loading.setValue(false))
        (emptyVisible.setValue(it))
    }

    /**
     * Both lookups are disposed first so a stale result cannot start a second chain. A found
     * machine id leads to registerDevice; otherwise navigateAfterDeviceCheck runs at once.
     */
    private fun loadImageAndMachine() {
        deviceLookupDisposable?.dispose()
        machineImageDisposable?.dispose()
        (loading.setValue(true))
        loadMachineImage(currentDevice) { machineId ->
            machineId?.let { registerDevice(it) } ?: navigateAfterDeviceCheck()
        }
    }

    /**
     * Checks isActionAllowed for the key, here the formatted message, and ignores the answer:
     * success and failure both clear loading and run the continuation.
     */
    private fun showDeviceMessage(
        key: String,
        onMessageComplete: (() -> Unit)? = null,
    ) {
        uploadDisposable?.dispose()
        (loading.setValue(true))
        uploadDisposable =
            registrationRepository
                .isActionAllowed(key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        (loading.setValue(false))
                        onMessageComplete?.invoke()
                    },
                    {
                        (loading.setValue(false))
                        onMessageComplete?.invoke()
                    },
                )
    }

    /**
     * Clears loading when the presenter reports onResume.
     */
    override fun onResume(representer: InstallVehicleInfoPresenter) {
        loading.setValue(false)
    }

    fun onStop() = Unit

    /**
     * When the presenter reports onDestroy, the button label and dialog flag are refreshed from
     * its current step.
     */
    override fun onDestroy(representer: InstallVehicleInfoPresenter) {
        (resolveRepresenterStep())
    }

    /**
     * Starts the device lookup chain from loadImageAndMachine.
     */
    fun loadVehicleImage() = loadImageAndMachine()

    /**
     * A machine picked from search fills the form and jumps to the vehicle-type step; the flag set
     * here later changes the operation label.
     */
    fun selectMachine(machine: Machine) {
        isVehicleFromSearch = true
        representer.fillFields(machine)
        (representer.updateDeviceInputs(machine.inputs.orEmpty()))
        representer.changeState(RegistrationStep.selectVehicleType)
    }

    /**
     * Emits the device's help URL, which may be null, then the current device.
     */
    fun confirmRegistrationNumber() {
        (registrationNumberLiveData.setValue(currentDevice.getInstallationHelpUrl()))
        machineLiveData.setValue(currentDevice)
    }

    /**
     * Sets the checked option and button label before the device or machine is loaded.
     */
    fun startVehicleInfoFlow() {
        (optionChecked.setValue(normalize("install_enter_vehicle_info")))
        optionItems.setValue(normalize("confirm"))
        // A device without a machine (a new tracker) is set up as it is, with no machine to fill the form from.
        currentDevice.machine?.let { (loadMachineById(it.machineId)) } ?: applyLoadedDevice(currentDevice, null)
    }

    fun refreshMachineState() = (navigateAfterDeviceCheck())

    /**
     * Emits the current device on machineLiveData.
     */
    fun postMachineLiveData() {
        machineLiveData.setValue(currentDevice)
    }

    /**
     * Emits the current device on machineLiveData, the same as postMachineLiveData.
     */
    fun postMachineLiveDataAgain() {
        machineLiveData.setValue(currentDevice)
    }

    fun setImagePicker(imagePickerManager: ImagePicker) {
        // Passes the picker to the presenter, which owns image selection.
        representer.setImagePickerManager(imagePickerManager)
    }

    /**
     * A null input resets every field: empty Device, null number, image and type, and
     * isRegistrationNumberRequired true.
     */
    fun setInitialState(input: SimpleInstallVehicleInfoInputDataContainer?) {
        currentDevice = input?.device ?: Device()
        registrationNumber = input?.registrationNumber
        pendingFileItem = input?.vehicleFileItem
        vehicleType = input?.machineVehicleType
        isRegistrationNumberRequired = input?.shouldSuggestSetAsDriver ?: true
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels uploads and disposes every request so no callback reaches a cleared view model;
        // the presenter's own subscriptions are disposed last.
        fileUploader.cancelAll()
        uploadDisposable?.dispose()
        machineDetailsDisposable?.dispose()
        registerDisposable?.dispose()
        installDisposable?.dispose()
        simplifiedInstallDisposable?.dispose()
        loadMachineDisposable?.dispose()
        deviceLookupDisposable?.dispose()
        machineImageDisposable?.dispose()
        representer.disposeSubscriptions()
    }

    /**
     * A map with the single entry ComUnitType set to the device type key, passed as the analytics
     * event's parameters.
     */
    class ComUnitTypeMap(key: String) : HashMap<String, String>() {
        init {
            put("ComUnitType", key)
        }
    }
}
