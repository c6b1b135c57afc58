/*
 * Runs the vehicle-info step of device installation. initialize stores the device, the machine,
 * the registration number and the pending photo. showVehicleForm then sets the screen texts,
 * configures an InstallVehicleInfoPresenter and, when there is a machine, loads its device info,
 * which fills in the form. The presenter reports back through RegistrationCallback, and the view
 * model turns those calls into the inherited LiveData values (message, confirmed, busy, enabled,
 * errorEvent) and into two one-shot events, machineSelected and vehicleSubmission.
 */
package app.registration

import api.DeviceService
import app.device.Device
import app.device.DeviceConfiguration
import app.fleet2.Company2
import app.fleet2.FuelType
import app.fleet2.Machine
import app.fleet2.VehicleCategory
import app.format.NumberRounding
import app.i18n.normalize
import app.install.InstallConfirmationInputDataContainer
import app.installvehicleinfo.InstallVehicleInfoPresenter
import app.installvehicleinfo.RegistrationCallback
import app.installvehicleinfo.RegistrationStep
import app.list.items.ListItemModel
import app.machines3.AlertCategory
import app.machines3.ParcelableImageItem
import app.photo.ImagePicker
import app.util.SingleLiveEvent
import basescreen.BaseViewModel
import installationsteps.InstallationStepFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.inject

/**
 * Bridges InstallVehicleInfoPresenter callbacks to the screen's state. initialize must run before
 * showVehicleForm, because device is lateinit and is read there.
 */
class RegistrationViewModel : BaseViewModel(), RegistrationCallback {

    /**
     * When this is null, showVehicleForm starts with an empty registration number and loads
     * nothing.
     */
    private var machine: Machine? = null
    lateinit var device: Device
    private var registrationNumber: String? = null
    private var pendingFile: ParcelableImageItem? = null

    private var loadDisposable: Disposable? = null
    private var disposable: Disposable? = null
    val registrationScope: DeviceService by inject()
    val vehicleSubmission = SingleLiveEvent<InstallConfirmationInputDataContainer>()
    val machineSelected = SingleLiveEvent<Machine>()
    val formRepresenter = InstallVehicleInfoPresenter(this)


    /**
     * A failed load is reported and also sends the form back to the registration-number step.
     */
    private fun handleError(error: Throwable) {
        errorEvent.value = error
        formRepresenter.changeState(RegistrationStep.enterRegistrationNumber)
    }

    /**
     * Null inputs become an empty list. A stored registration number is pushed only when it is
     * non-empty, and the pending photo becomes a one-item file list.
     */
    private fun applyMachine(machine: Machine) {
        formRepresenter.updateDeviceInputs(machine.inputs ?: emptyList())
        formRepresenter.setSerialNumber(machine.serialNumber)

        registrationNumber?.takeIf { it.isNotEmpty() }?.let { number ->
            formRepresenter.onRegistrationNumberChanged(number)
        }

        pendingFile?.let { formRepresenter.setVehicleFiles(listOf(it)) }

        formRepresenter.changeState(RegistrationStep.enterRegistrationNumber)
    }

    /**
     * enabled is true while the request is running. doFinally sets it back to false on success, on
     * error and on dispose.
     */
    private fun loadVehicle(deviceId: Int) {
        // Disposing the previous request first means only the latest response reaches
        // applyMachine.
        loadDisposable?.dispose()
        loadDisposable = registrationScope.getDeviceInfo(deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { enabled.value = true }
            .doFinally { enabled.value = false }
            .subscribe(
                { applyMachine(it) },
                { handleError(it) }
            )
    }

    /**
     * Only these three steps update the screen texts; any other step leaves them as they are.
     */
    private fun dispatchStep() {
        when (formRepresenter.getCurrentState()) {
            RegistrationStep.enterRegistrationNumber -> showRegistrationNumberStep()
            RegistrationStep.selectVehicleType -> showVehicleTypeStep()
            RegistrationStep.fullInfo -> showFullInfoStep()
            else -> Unit
        }
    }

    private fun showFullInfoStep() {
        message.value = "${normalize("next")}: ${normalize("confirmation")}"
        confirmed.value = true
    }

    /**
     * Next is enabled only once the registration number text is non-empty.
     */
    private fun updateNextEnabled() {
        confirmed.value = formRepresenter.getRegistrationNumber().isNotEmpty()
    }

    private fun showRegistrationNumberStep() {
        message.value = "${normalize("next")}: ${normalize("install_check_registration_number")}"
        updateNextEnabled()
    }

    private fun showVehicleTypeStep() {
        message.value = "${normalize("next")}: ${normalize("install_enter_vehicle_info")}"
        confirmed.value = true
    }

    override fun start() {}

    override fun onLoading(representer: InstallVehicleInfoPresenter) {
        when (formRepresenter.getCurrentState()) {
            RegistrationStep.enterRegistrationNumber -> updateNextEnabled()
            else -> Unit
        }
    }

    override fun onError(representer: InstallVehicleInfoPresenter, error: Throwable) {
        errorEvent.value = error
    }

    /**
     * Any pending retry is cleared before the presenter is told to move on.
     */
    override fun refresh() {
        retryEvent.clearValue()
        formRepresenter.onContinue()
    }

    override fun onVehicleTypesLoaded(
        representer: InstallVehicleInfoPresenter,
        vehicleInfoModelsList: List<ListItemModel>
    ) {
        devices.value = vehicleInfoModelsList
    }

    override fun saveVehicle(
        representer: InstallVehicleInfoPresenter,
        vehicleTypeId: Int,
        company: Company2?,
        registrationNumber: String,
        vehicleType: VehicleCategory,
        odometerValue: Double?,
        productionHoursValue: Double?,
        idleTimeValue: Double?,
        model: String?,
        year: String?,
        capacity: Int?,
        fuelType: FuelType?,
        fuelTankVolume: Double?,
        serialNumber: String?,
        customImageName: String?,
        inputs: List<DeviceConfiguration>?,
        fileItemsList: List<ParcelableImageItem>
    ) {
        // A null odometer value, or a null result from rounding it, is sent as 0.0. Idle time and
        // production hours are passed as given.
        val odometer = NumberRounding.round(odometerValue, 0) ?: 0.0
        // Combines the stored machine, which may be null, and the device with the form values.
        // Posting the result to vehicleSubmission delivers it to the screen once.
        val confirmationRequest = InstallConfirmationInputDataContainer(
            machine, device,
            registrationNumber,
            vehicleType,
            odometer, idleTimeValue, productionHoursValue,
            company?.name, model, year, fuelType, fuelTankVolume, capacity, serialNumber, customImageName,
            inputs, fileItemsList
        )
        vehicleSubmission.value = confirmationRequest

    }

    /**
     * Every input is accepted here.
     */
    override fun isValidInput(
        representer: InstallVehicleInfoPresenter,
        machine: Machine,
        registrationNumber: String
    ): Boolean = true

    /**
     * Writes the entered number into the machine object itself, hands that machine to the screen
     * through machineSelected, and always returns false.
     */
    override fun isValidRegistration(
        representer: InstallVehicleInfoPresenter,
        machine: Machine,
        registrationNumber: String
    ): Boolean {
        machine.registrationNumber = registrationNumber
        machineSelected.value = machine
        return false
    }

    override fun onResume(representer: InstallVehicleInfoPresenter) {
        busy.value = false
    }

    override fun onDetach(representer: InstallVehicleInfoPresenter) {
        retryEvent.clearValue()
    }

    /**
     * The step texts are rebuilt from the presenter's current state.
     */
    override fun onDestroy(representer: InstallVehicleInfoPresenter) {
        dispatchStep()
    }

    override fun onStart(representer: InstallVehicleInfoPresenter) {
        busy.value = true
    }

    /**
     * Sets the title, the step indicator and the message before configuring the presenter, and
     * passes the machine's registration number, or an empty string when there is no machine.
     */
    fun showVehicleForm() {
        title.value = normalize("vehicle_info")
        state.value = InstallationStepFactory.createSteps(AlertCategory.vehicleInformation)
        message.value = "${normalize("next")}: ${normalize("confirmation")}"
        val registration = machine?.registrationNumber.orEmpty()
        formRepresenter.configure(device, false, true, false, false, registration, true, true)
        machine?.let { loadVehicle(it.machineId) }
    }

    fun setImagePickerManager(imagePickerManager: ImagePicker) {
        formRepresenter.setImagePickerManager(imagePickerManager)
    }

    fun clearPending() {
    }

    /**
     * A null device is replaced by a new Device, so device is always set once this has run.
     */
    fun initialize(
        device: Device?,
        machine: Machine?,
        registrationNumber: String?,
        pendingFile: ParcelableImageItem?
    ) {
        this.device = device ?: Device()
        this.machine = machine
        this.registrationNumber = registrationNumber
        this.pendingFile = pendingFile
    }

    /**
     * Both Rx requests and the presenter's subscriptions are disposed, so no callback writes to
     * this view model after it is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        loadDisposable?.dispose()
        disposable?.dispose()
        formRepresenter.disposeSubscriptions()
    }
}
