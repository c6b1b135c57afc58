/*
 * Runs the vehicle form of a device replacement: initialize stores the old machine and the new
 * device, showVehicleInfo fills an InstallVehicleInfoPresenter from the machine, and the presenter
 * calls back into the RegistrationCallback methods here. saveVehicle first uploads the form's
 * images, then sends the install request with the uploaded files and maps the server's ResultCode
 * to one of three ViewEvents. Events go out through an unbuffered channel read as eventFlow, while
 * the busy, title, state and message values come from BaseViewModel. initialize must run before
 * showVehicleInfo or saveVehicle, because newDevice is lateinit.
 */
package replacedevice

import api.DeviceService
import app.device.Device
import app.device.DeviceConfiguration
import app.files.FileUploader
import app.fleet2.Company2
import app.fleet2.FileInfo
import app.fleet2.FuelType
import app.fleet2.Machine
import app.fleet2.NoteType
import app.fleet2.ResultCode
import app.fleet2.VehicleCategory
import app.i18n.normalize
import app.list.items.ListItemModel
import app.machines3.AlertCategory
import app.machines3.ParcelableImageItem
import app.mapping.toFileEntities
import app.photo.ImagePicker
import app.installvehicleinfo.RegistrationCallback
import app.installvehicleinfo.RegistrationStep
import app.installvehicleinfo.InstallVehicleInfoPresenter
import basescreen.BaseViewModel
import installationsteps.InstallationStepFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope
import org.koin.core.component.inject

/**
 * The vehicle form of a device replacement: the vehicle of the old device is shown in the form, and
 * continuing installs the new device on it with the form's values.
 */
class ReplaceDeviceVehicleInfoViewModel : BaseViewModel(), RegistrationCallback {

    /**
     * One-shot outcomes for the screen; each carries the new device (and, on success, the machine)
     * so the screen can name them in its message.
     */
    sealed class ViewEvent {
        data class ShowReplaceDeviceSuccessfulMessage(val machine: Machine?, val newDevice: Device) : ViewEvent()
        data class ShowInstallCommonErrorMessage(val device: Device) : ViewEvent()
        data class ShowInstallDeviceDeniedMessage(val device: Device) : ViewEvent()
    }

    private val deviceService: DeviceService by inject()
    private val fileUploader: FileUploader by inject()
    /**
     * Created with the default capacity, which is rendezvous, so each send suspends until
     * eventFlow's collector takes the event.
     */
    private val eventChannel = Channel<ViewEvent>()
    val eventFlow: Flow<ViewEvent> = eventChannel.receiveAsFlow()
    val representer = InstallVehicleInfoPresenter(this)

    /**
     * The machine of the old device; it fills the form and goes back out in the success event.
     */
    private var machine: Machine? = null
    private var device: Device? = null
    /**
     * Set only by initialize; reading it first throws UninitializedPropertyAccessException.
     */
    private lateinit var newDevice: Device
    /**
     * The pending install request; saveVehicle disposes it before starting another and onCleared
     * disposes it.
     */
    private var disposable: Disposable? = null

    fun initialize(machine: Machine?, device: Device?, newDevice: Device?) {
        this.machine = machine
        this.device = device
        // A null new device becomes an empty Device, so later reads of newDevice never fail on
        // null.
        this.newDevice = newDevice ?: Device()
    }

    fun setImagePickerManager(imagePickerManager: ImagePicker) {
        representer.setImagePickerManager(imagePickerManager)
    }

    fun showVehicleInfo() {
        title.value = normalize("vehicle_info")
        // The step indicator shows the steps for the vehicle-information category.
        state.value = InstallationStepFactory.createSteps(AlertCategory.vehicleInformation)
        // The registration number is taken from the old machine; with no machine it is null.
        representer.configure(newDevice, false, false, false, false, machine?.registrationNumber, true, true)
        // A null machine leaves the form with no inputs and no serial number.
        representer.updateDeviceInputs(machine?.inputs ?: emptyList())
        representer.setSerialNumber(machine?.serialNumber)
        representer.fillFields(machine)
        // Fields are filled before the presenter is moved to the vehicle-type step.
        representer.changeState(RegistrationStep.selectVehicleType)
    }

    override fun start() {}

    /**
     * The screen's refresh action moves the presenter on to its next step.
     */
    override fun refresh() {
        representer.onContinue()
    }

    override fun saveVehicle(
        presenter: InstallVehicleInfoPresenter,
        deviceId: Int,
        company: Company2?,
        registrationNumber: String,
        vehicleType: VehicleCategory,
        odometer: Double?,
        productionHours: Double?,
        engineHours: Double?,
        manufacturer: String?,
        model: String?,
        productionYear: Int?,
        fuelType: FuelType?,
        fuelTankVolume: Double?,
        serialNumber: String?,
        machineName: String?,
        inputs: List<DeviceConfiguration>?,
        files: List<ParcelableImageItem>
    ) {
        // busy is cleared on each path: by the upload's failure callback, or by doFinally once the
        // install request ends.
        busy.value = true
        fileUploader.upload(NoteType.machineImage, "Machine", files, null, null, { uploaded ->
            disposable?.dispose()
            // The request installs on newDevice's id; a null company is sent as -1, and null
            // entries of the upload result are dropped before they become file entities.
            disposable = deviceService.albeRia(
                newDevice.deviceId, company?.companyId ?: -1, registrationNumber, vehicleType, odometer,
                productionHours, engineHours, manufacturer, model, productionYear, fuelType, fuelTankVolume,
                serialNumber, machineName, inputs, FileInfo.toFileEntities(uploaded.filterNotNull())
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { busy.value = false }
                .subscribe({ onResult(it) }, { send(ViewEvent.ShowInstallCommonErrorMessage(newDevice)) })
        }, {
            busy.value = false
            send(ViewEvent.ShowInstallCommonErrorMessage(newDevice))
        })
    }

    private fun onResult(result: ResultCode) {
        // Three access-denied codes share one message; any code other than success or those three
        // is the common error.
        when (result) {
            ResultCode.success -> send(ViewEvent.ShowReplaceDeviceSuccessfulMessage(machine, newDevice))
            ResultCode.deniedAccessToCompany,
            ResultCode.deniedAccessToOldMachine,
            ResultCode.deniedAccessToNewMachine -> send(ViewEvent.ShowInstallDeviceDeniedMessage(newDevice))
            else -> send(ViewEvent.ShowInstallCommonErrorMessage(newDevice))
        }
    }

    private fun send(event: ViewEvent) {
        // Launched in viewModelScope because the rendezvous send suspends until the screen
        // collects; the event is lost if the scope is cancelled first.
        viewModelScope.launch { eventChannel.send(event) }
    }

    /**
     * The presenter signals the start and end of its own work through onStart and onResume, which
     * toggle busy.
     */
    override fun onResume(presenter: InstallVehicleInfoPresenter) {
        busy.value = false
    }

    override fun onStart(presenter: InstallVehicleInfoPresenter) {
        busy.value = true
    }

    override fun onDetach(presenter: InstallVehicleInfoPresenter) {}

    override fun onDestroy(presenter: InstallVehicleInfoPresenter) {
        // At the full-info step the text is the localized "confirm"; at any other step it is
        // "next" followed by the vehicle-info prompt, joined by ": ".
        message.value = if (representer.getCurrentState() == RegistrationStep.fullInfo) normalize("confirm")
        else "${normalize("next")}: ${normalize("install_enter_vehicle_info")}"
        confirmed.value = true
    }

    override fun onError(presenter: InstallVehicleInfoPresenter, throwable: Throwable) {
        errorEvent.value = throwable
    }

    override fun onLoading(presenter: InstallVehicleInfoPresenter) {}

    /**
     * Both checks accept every input, so the presenter never rejects the form here.
     */
    override fun isValidInput(presenter: InstallVehicleInfoPresenter, machine: Machine, registrationNumber: String) = true

    override fun isValidRegistration(presenter: InstallVehicleInfoPresenter, machine: Machine, registrationNumber: String) = true

    override fun onVehicleTypesLoaded(presenter: InstallVehicleInfoPresenter, vehicleTypes: List<ListItemModel>) {
        // The vehicle types loaded by the presenter are published as list items through devices.
        devices.value = vehicleTypes
    }

    override fun onCleared() {
        super.onCleared()
        // Pending uploads, the install request and the presenter's subscriptions are all released
        // when the view model is cleared.
        fileUploader.cancelAll()
        disposable?.dispose()
        representer.disposeSubscriptions()
    }
}
