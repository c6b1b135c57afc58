/*
 * Drives the move-my-device step. initView sets the title, steps and messages, then loads the
 * session owner's machine. When the machine arrives, its machineId is used to load the device
 * details. When the device arrives, the message lines are filled and posted to devices. refresh
 * routes to the vehicle-information step when the machine has a registration number, and
 * confirmMove hands everything loaded so far to confirmEvent. Each load keeps its own Disposable:
 * a new load of the same kind disposes the previous one, and both are disposed in onCleared.
 */
package vehicle.move

import api.DeviceService
import app.access.UserAccess
import app.device.Device
import app.fleet2.Machine
import app.i18n.normalize
import app.machines3.AlertCategory
import app.machines3.ParcelableImageItem
import app.repository.MachineApi
import app.steps.StepItemsContainer
import app.util.SingleLiveEvent
import basescreen.BaseViewModel
import com.tortevio.unified.api.errorshandling.ApiException
import deviceaction.DeviceActionAdapter
import io.reactivex.schedulers.Schedulers
import installationsteps.InstallationStepFactory
import org.koin.core.component.inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class MoveDeviceViewModel : BaseViewModel() {


    /**
     * machineUseCase is a DeviceService that gives device details, and vehicleUseCase is a
     * MachineApi that gives the machine. Koin injects them lazily.
     */
    val machineUseCase: DeviceService by inject()
    val vehicleUseCase: MachineApi by inject()
    val preferencesUseCase: UserAccess by inject()
    val titleEvent = SingleLiveEvent<StepItemsContainer>()
    val confirmEvent = SingleLiveEvent<MoveDeviceDataContainer>()
    val navigateEvent = SingleLiveEvent<Void>()
    val noDeviceEvent = SingleLiveEvent<Void>()
    val emptyRegNumberEvent = SingleLiveEvent<Void>()
    /**
     * machine and device stay null until their loads finish. refresh, showMoveQuestion and
     * confirmMove read whatever has arrived.
     */
    private var machine:Machine?=null
    private var device:Device? = null
    private var machineLoadDisposable: Disposable? = null
    private var vehicleLoadDisposable: Disposable? = null
    private val messageState = DeviceActionAdapter()

    override fun refresh() {
        val registrationNumber = machine?.registrationNumber
        // With a registration number, the screen moves on to vehicle information. Otherwise
        // emptyRegNumberEvent gets clearValue.
        if (!registrationNumber.isNullOrEmpty()) {
            navigateToVehicleInfo()
            return
        }
        emptyRegNumberEvent.clearValue()
    }



    override fun start() {
    }

    fun initView() {
        title.value = "move_my_device".normalize()
        state.value = InstallationStepFactory.createSteps(AlertCategory.status)
        message.value = "${"next".normalize()}: ${"move_device_new_vehicle_information".normalize()}"
        setupMessages()
        loadVehicleInfoFromSession()
    }

    private fun loadMachine(machineId: Int){
        // Disposing the previous subscription leaves only the newest device load able to deliver.
        machineLoadDisposable?.dispose()
        machineLoadDisposable = machineUseCase.getDeviceDetails(machineId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // enabled is true while the request runs. doFinally sets it back to false after
                // success, error or disposal.
                enabled.value = true
            }
            .doFinally {
                enabled.value = false
            }
            .subscribe({
                onDeviceLoaded(it)
            },{
                showLoadError(it)
            })

    }

    private fun loadVehicleInfo(machineId: Int){
        vehicleLoadDisposable?.dispose()
        vehicleLoadDisposable = vehicleUseCase.getMachine(machineId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                enabled.value = true
            }
            .doFinally {
                enabled.value = false
            }
            .subscribe({
                onMachineLoaded(it)
            },{
                showErrorMessage(it)
            })
    }

    private fun onMachineLoaded(machine: Machine){
        this.machine = machine
        // The device load needs the machine's machineId, so it starts only after the machine
        // arrives. If the machine load fails, the device is never loaded.
        loadMachine(machine.machineId)
    }

    private fun onDeviceLoaded(device: Device){
        this.device = device
        showMoveQuestion()

    }

    private fun showErrorMessage(error: Throwable){
        errorEvent.value = error
    }

    private fun showLoadError(error: Throwable){
        errorEvent.value = error
    }

    private fun loadVehicleInfoFromSession(){
        // A null owner id or -1 posts an unknown-error ApiException to errorEvent and loads
        // nothing.
        preferencesUseCase.sessionOwnerId
            ?.takeIf { it != -1 }
            ?.apply { loadVehicleInfo(this) }
            ?: run {
                errorEvent.value = ApiException.unknownError()
            }
    }

    private fun showMoveQuestion(){
        // A device without a name fills the format with "".
        messageState.line2Value = String.format("current_device".normalize(), device?.name?:"")
        val registrationNumber = machine?.registrationNumber
        if(registrationNumber.isNullOrEmpty()) {
            messageState.line1Value = "move_device_reg_number_not_set_question".normalize()
            messageState.line3Value = String.format("move_device_old_trips_remain_on_current_vehicle".normalize())
        } else{
            messageState.line1Value = "move_device_question".normalize()
            messageState.line3Value = String.format("move_device_old_trips_remain".normalize(),registrationNumber)
        }
        devices.value = listOf(messageState)
    }

    private fun setupMessages(){
        messageState.line1Value = "move_device_question".normalize()
        messageState.line2Value = "current_device".normalize()
        messageState.line3Value = "move_device_old_trips_remain_on_current_vehicle".normalize()
        messageState.line4Value = "continue_question".normalize()
    }

    fun goBack() {
        fireNavigateEvent();

    }

    private fun fireNavigateEvent() {
        navigateEvent.clearValue()
    }

    fun cancel() {
        fireNavigateEvent()
    }

    private fun navigateToVehicleInfo(){
        // With a loaded device, titleEvent gets the vehicle-information steps. Without one,
        // noDeviceEvent gets clearValue instead.
        device?.apply {
            titleEvent.value = InstallationStepFactory.createSteps(AlertCategory.vehicleInformation)
        }?: noDeviceEvent.clearValue()
    }

    fun showVehicleInfo() {
        navigateToVehicleInfo()
    }

    fun confirmMove(vehicleFileItem: ParcelableImageItem?, registrationNumber:String?) {
        // Packs whatever has loaded so far, so machine or device may be null if a load failed.
        confirmEvent.value = MoveDeviceDataContainer(machine, device, vehicleFileItem, registrationNumber)
    }

    override fun onCleared() {
        super.onCleared()
        machineLoadDisposable?.dispose()
        vehicleLoadDisposable?.dispose()
    }
}
