/*
 * Drives the replace-device screen. start2 fills placeholder texts and steps, then loads the
 * session's machine and, once it arrives, that machine's device, chaining the two requests. Each
 * response is stored in the machine and currentDevice fields and written into the shared messages
 * adapter, which is published as the single devices entry. Selection calls copy whatever machine
 * and device are loaded at that moment into a ReplaceDeviceDataContainer and emit it through a
 * one-shot event. Both requests keep their Disposable, so a new load cancels the previous one and
 * onCleared cancels whatever is still running.
 */
package replacedevice

import app.analytics.AnalyticsApi
import api.DeviceService
import app.access.UserAccess
import app.device.Device
import app.fleet2.Machine
import app.i18n.normalize
import app.mapping.getDeviceTypeKey
import app.mapping.vehicleTitle
import app.repository.MachineApi
import app.util.SingleLiveEvent
import basescreen.BaseViewModel
import com.tortevio.unified.api.errorshandling.ApiException
import deviceaction.DeviceActionAdapter
import installationsteps.ReplaceDeviceStepFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.inject
import app.machines3.AlertCategory

class ReplaceDeviceViewModel : BaseViewModel() {

    val deviceRepository: DeviceService by inject()
    val vehicleRepository: MachineApi by inject()
    val indexStore: UserAccess by inject()
    private val analytics: AnalyticsApi by inject()
    /**
     * One-shot events: each selection emits a new container rather than changing a shared one.
     */
    private val deviceSelectEvent: SingleLiveEvent<ReplaceDeviceDataContainer> = SingleLiveEvent()
    private val machineNameEvent = SingleLiveEvent<String>()
    private val newDeviceEvent: SingleLiveEvent<ReplaceDeviceDataContainer> = SingleLiveEvent()
    /**
     * The same adapter instance is reused: default texts are written first, then overwritten by
     * updateMessages once the device load succeeds.
     */
    private val messages: DeviceActionAdapter = DeviceActionAdapter()
    private var machine: Machine? = null
    private var deviceDisposable: Disposable? = null
    private var vehicleDisposable: Disposable? = null
    private var currentDevice: Device? = null

    fun getDeviceSelectEvent() = deviceSelectEvent

    fun getMachineName() = machineNameEvent

    override fun onCleared() {
        super.onCleared()
        deviceDisposable?.dispose()
        vehicleDisposable?.dispose()
    }

    fun getNewDeviceEvent() = newDeviceEvent

    private fun loadSelectedVehicle() {
        // sessionOwnerId is used as the machine id. Null and -1 both mean none is selected, so an
        // unknown error is reported instead of loading.
        val vehicleId: Int? = indexStore.sessionOwnerId

        if (vehicleId != null && vehicleId != -1) {
            loadVehicle(vehicleId)
        } else {
            errorEvent.value = ApiException.unknownError()
        }
    }

    private fun setDefaultMessages() {
        // The empty string fills the format placeholder until the machine and device names are
        // known.
        messages.line1Value = String.format(normalize("connect_device_question"), "")
        messages.line2Value = String.format(normalize("current_device"), "")
        messages.line3Value = normalize("all_trips_remain")
        messages.line4Value = normalize("continue_question")
    }

    private fun postVehicleError(throwable: Throwable) {
        errorEvent.value = throwable
    }

    private fun handleMachine(vehicle: Machine) {
        machine = vehicle
        loadDevice(vehicle.machineId)
    }

    private fun loadVehicle(vehicleId: Int) {
        // Disposing first means that if start2 is called again, only the latest request reaches
        // handleMachine.
        vehicleDisposable?.dispose()
        val disposable = vehicleRepository.getMachine(vehicleId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        vehicleDisposable = disposable
            .doOnSubscribe { enabled.value = true }
            .doOnEvent { _, _ -> enabled.value = false }
            .subscribe({ vehicleInfo -> handleMachine(vehicleInfo) }, { error -> postVehicleError(error) })
    }

    private fun loadDevice(vehicleId: Int) {
        deviceDisposable?.dispose()

        val disposable = deviceRepository.getDeviceDetails(vehicleId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        deviceDisposable = disposable
            .doOnSubscribe { enabled.value = true }
            .doFinally { enabled.value = false }
            .subscribe({ device -> handleDevice(device) }, { error -> postError(error) })
    }

    private fun handleDevice(deviceDetails: Device) {
        // The analytics event is logged only when a type key is found, but the device is stored
        // either way.
        val deviceType = deviceDetails.getDeviceTypeKey()
        if (deviceType != null)
            analytics.logEvent("GalveViaByDriver", object : HashMap<String, String>() {
                init {
                    put("ComUnitType", deviceType)
                }
            })
        currentDevice = deviceDetails
        updateMessages()
    }

    private fun postError(throwable: Throwable) {
        errorEvent.value = throwable
    }

    private fun updateMessages() {

        // A null machine or device gives an empty name in the formatted text, for example if a
        // load has not stored it yet.
        title.value = String.format(normalize("replace_current_device_in"), machine?.vehicleTitle ?: "")
        messages.line2Value = String.format(normalize("current_device"), currentDevice?.name ?: "")
        messages.line1Value = String.format(normalize("connect_device_question"), machine?.vehicleTitle ?: "")
        devices.value = listOf(messages)
    }

    fun start2() {
        title.value = String.format(normalize("replace_current_device_in"), "")
        state.value = ReplaceDeviceStepFactory.buildSteps(AlertCategory.status)
        message.value = normalize("next") + ": " + normalize("replace_device_select_new_device")
        setDefaultMessages()
        loadSelectedVehicle()
    }

    override fun start() {
        // do nothing!!
    }

    fun selectNewDevice(newDevice: Device) {
        // machine and currentDevice are still null if a selection happens before the loads
        // complete.
        newDeviceEvent.value = ReplaceDeviceDataContainer(machine, currentDevice, newDevice)
    }

    fun selectDevice(device: Device) {
        deviceSelectEvent.value = ReplaceDeviceDataContainer(machine, currentDevice, device)
    }

    override fun refresh() {
        // Emits an empty name until handleMachine has stored a machine.
        val message = machine?.vehicleTitle ?: ""

        machineNameEvent.value = message
    }
}
