/*
 * Drives the vehicle login screen through one shared subscription: each server call cancels the
 * one before it, raises loadingState, and on the main thread turns the reply into one of many
 * one-shot events the screen observes. currentMachine, set by refreshScreen, drives the
 * same-vehicle check and the logout paths of editMachine, openTripsReport and onResumeAfterSync.
 * pendingEmail, set by sendNotPossibleEmail, must exist before onMachineScanned can send the
 * e-mail. Lookups by registration number and by device code share findMachine, whose success and
 * error handlers choose the dialog from the machine id, the driver id and the error code.
 */
package app.device2

import adminusers.AdminUsersListInputDataContainer
import androidx.lifecycle.ViewModel
import api.DeviceService
import api.error.ApiErrorCode
import app.access.UserAccess
import app.api2.MachineApi
import app.device.Device
import app.fleet2.AccessError
import app.fleet2.ApprovalPermissions
import app.fleet2.Machine
import app.fleet2.MenuItem2
import app.mapping.nameSummary
import app.model3.MachineWithIds
import app.trip.TripApi
import app.util.SingleLiveEvent
import com.google.gson.JsonObject
import com.tortevio.unified.api.errorshandling.ApiException
import io.reactivex.Single
import tripsreport.TripsReportInputDataContainer
import simpleinstall.SimpleInstallInputDataContainer
import simpleinstall.TipDisplayOption
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Vehicle login as driver (VehicleLoginFragment, written from its calls): the vehicle the user drives
 * comes from the user settings (GetUserSettings); a registration number or a scanned device code is
 * looked up with Machine.asmx/GetMachineForDriverSelection, the user is set as driver with
 * User.asmx/SetAsDriverForVehicle (machine id -1 logs out), and where that is not possible an admin
 * picked from the admin users list gets Machine.asmx/SendNotPossibleSetAsDriverEmail.
 */
class DeviceViewModel : ViewModel(), KoinComponent {
    private val tripApi: TripApi by inject()
    private val machineApi: MachineApi by inject()
    private val deviceService: DeviceService by inject()
    private val userAccess: UserAccess by inject()

    /**
     * Shared by load, findMachine and the e-mail send. Starting any of them disposes the call
     * still running, so only the latest reply reaches the events.
     */
    private var subscription: Disposable? = null
    /**
     * Null when the user drives no vehicle. refreshScreen maps a machine with id -1 to null, so
     * later code only needs a null check.
     */
    private var currentMachine: Machine? = null
    /**
     * Kept between sendNotPossibleEmail and onMachineScanned, and dropped by clearPageState.
     */
    private var pendingEmail: SendNotPossibleSetAsDriverEmailDataContainer? = null

    /**
     * The Void events carry no data and are fired with call(); the others are fired by setting
     * value.
     */
    val sameMachineEvent = SingleLiveEvent<Void>()
    val logoutSuccessEvent = SingleLiveEvent<Void>()
    val clearEvent = SingleLiveEvent<Void>()
    val errorEvent = SingleLiveEvent<Throwable>()
    val loadingState = SingleLiveEvent<Boolean>()
    val screenState = SingleLiveEvent<VehicleLoginStateDataContainer>()
    val machineInfoEvent = SingleLiveEvent<SetAsDriverForVehicleConfirmationDataContainer>()
    val openMachineEvent = SingleLiveEvent<Machine>()
    val openDeviceEvent = SingleLiveEvent<Machine>()
    val machineChangedEvent = SingleLiveEvent<Void>()
    val deviceNotFoundEvent = SingleLiveEvent<String?>()
    val vehicleNotFoundEvent = SingleLiveEvent<String?>()
    val emailEvent = SingleLiveEvent<SendNotPossibleSetAsDriverEmailDataContainer?>()
    val confirmWithDriverEvent = SingleLiveEvent<SendNotPossibleSetAsDriverEmailDataContainer>()
    val notFoundEvent = SingleLiveEvent<SendNotPossibleSetAsDriverEmailDataContainer>()
    val permissionEvent = SingleLiveEvent<Void>()
    val helpEvent = SingleLiveEvent<Void>()
    val confirmEvent = SingleLiveEvent<ReportTripsJournalConfirmationDataContainer>()
    val notInstalledEvent = SingleLiveEvent<ReportTripsJournalConfirmationDataContainer>()
    val deviceFlowEvent = SingleLiveEvent<TripsReportInputDataContainer?>()
    val nordeTorEvent = SingleLiveEvent<SimpleInstallInputDataContainer>()
    val openMachineAgainEvent = SingleLiveEvent<AdminUsersListInputDataContainer>()
    val editMachineEvent = SingleLiveEvent<Void>()

    /** Reads the vehicle the user is driver of now. */
    fun refreshScreen() {
        load(tripApi.getTripSummary()) { profile ->
            currentMachine = profile.machine?.takeIf { it.machineId != -1 }
            // The first flag is true exactly when a vehicle is set, and the name summary is null
            // otherwise.
            screenState.value = VehicleLoginStateDataContainer(currentMachine != null, currentMachine?.nameSummary())
        }
    }

    /**
     * Only the registration number is sent, so a miss is reported as a vehicle that was not found.
     */
    fun searchMachine(registrationNumber: String) = findMachine(registrationNumber, null)

    /**
     * Only the device code is sent; a non-null deviceCode is what sends the not-found branches
     * down their device paths.
     */
    fun loadMachineByDeviceCode(deviceCode: String) = findMachine(null, deviceCode)

    fun setAsDriver(machine: Machine) {
        // isLocked is asked with the current time and the machine id. A true reply opens the
        // device, a false reply becomes an unknown error, and a failed call reaches errorEvent
        // through load.
        load(tripApi.isLocked(Date(), machine.machineId)) { done ->
            if (done) openDeviceEvent.value = machine else errorEvent.value = ApiException.unknownError()
        }
    }

    fun fireSameMachine() = sameMachineEvent.call()

    /** The logout button: a My car user reports the trips journal first, through the partner when the vehicle has one. */
    fun editMachine() {
        val machine = currentMachine ?: return
        // A null partner list counts as empty.
        val partners = machine.driverPartnerTypes.orEmpty()
        // Partners are checked first, so a vehicle with partners always gets the partner
        // confirmation, for example "A, B", even for a My car user. Only without partners does the
        // myCar module choose between the journal confirmation and going straight to logout.
        when {
            partners.isNotEmpty() -> notInstalledEvent.value = ReportTripsJournalConfirmationDataContainer(machine, partners.joinToString(", "))
            userAccess.hasModule(MenuItem2.myCar) -> confirmEvent.value = ReportTripsJournalConfirmationDataContainer(machine, null)
            else -> openMachineEvent.value = machine
        }
    }

    /**
     * Opens the trips report with reportPartnerManually false.
     */
    fun openMachineAgain() = openTripsReport(false)

    /**
     * Opens the trips report with reportPartnerManually true.
     */
    fun openMachineFirst() = openTripsReport(true)

    /** After the trips report (any of its three month results) the logout is asked for. */
    fun onResumeAfterSync(date: Date?) = currentMachine?.let { openMachineEvent.value = it }

    fun onResumeAfterLogin(date: Date?) = onResumeAfterSync(date)

    fun onResumeAfterDelay(date: Date?) = onResumeAfterSync(date)

    fun logout() {
        // isExpired is asked with the current time: true fires logoutSuccessEvent, false becomes
        // an unknown error, and a failed call goes to errorEvent.
        load(tripApi.isExpired(Date())) { done ->
            if (done) logoutSuccessEvent.call() else errorEvent.value = ApiException.unknownError()
        }
    }

    /** The scan button opens the scan screen; its code comes back through loadMachineByDeviceCode. */
    fun fireDismiss() = editMachineEvent.call()

    /** Installing a device in the vehicle that was not found, with its registration number. */
    fun postDeviceDetailByCode(registrationNumber: String?) {
        // No device is passed, only the typed registration number, with the tip skipped.
        nordeTorEvent.value = SimpleInstallInputDataContainer(null, registrationNumber, TipDisplayOption.skip, true)
    }

    /** Installing the scanned device that is in no vehicle yet. */
    fun lookupDevice(deviceCode: String?) {
        // A null code is sent as an empty string; the device that is found is handed to the
        // install flow without a registration number.
        load(deviceService.getDeviceByQrCode(deviceCode.orEmpty())) { device ->
            nordeTorEvent.value = SimpleInstallInputDataContainer(device, null, TipDisplayOption.skip, true)
        }
    }

    /** The installed device's vehicle is offered for login. */
    fun onDeviceScanned(device: Device?) {
        // Nothing happens when the device or its vehicle is null.
        val machine = device?.machine ?: return
        machineInfoEvent.value = SetAsDriverForVehicleConfirmationDataContainer(machine, machine.nameSummary())
    }

    /** The e-mail goes to an admin the user picks. */
    fun sendNotPossibleEmail(data: SendNotPossibleSetAsDriverEmailDataContainer) {
        pendingEmail = data
        // The typed registration number and device code are preferred, and the found machine's
        // values fill in whichever is missing.
        openMachineAgainEvent.value = AdminUsersListInputDataContainer(
            data.registrationNumber ?: data.machine?.registrationNumber, data.deviceCode ?: data.machine?.deviceCode
        )
    }

    fun onMachineScanned(admin: MachineWithIds?) {
        // Without a pending e-mail, or when no admin was picked, nothing is sent.
        val data = pendingEmail ?: return
        if (admin == null) return
        // The recipient is admin.userId, or admin.id when that is null. The filter is rebuilt from
        // the typed values only, and the error type goes along as its value.
        val body = MachineApi.SendNotPossibleSetAsDriverEmailBody(
            admin.userId ?: admin.id, filter(data.registrationNumber, data.deviceCode), data.machineForDriverSelectionErrorType.value
        )
        // Unlike load, this call shows no loading state. A false reply and a failed call both fire
        // helpEvent instead of errorEvent.
        subscription?.dispose()
        subscription = machineApi.sendNotPossibleSetAsDriverEmail(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ sent -> if (sent) permissionEvent.call() else helpEvent.call() }, { helpEvent.call() })
    }

    fun clearPageState() {
        // Dropping the pending e-mail means a later admin pick sends nothing.
        pendingEmail = null
        clearEvent.call()
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing here keeps a late reply from firing events after the ViewModel is cleared.
        subscription?.dispose()
    }

    private fun findMachine(registrationNumber: String?, deviceCode: String?) {
        subscription?.dispose()
        loadingState.value = true
        // doFinally clears loadingState on success, on error and on dispose, so a lookup cancelled
        // by a newer call still hides the spinner.
        subscription = machineApi.getMachineForDriverSelection(MachineApi.GetMachineForDriverSelectionBody(filter(registrationNumber, deviceCode)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { loadingState.value = false }
            .subscribe({ onMachineFound(it, registrationNumber, deviceCode) }, { onMachineNotFound(it, registrationNumber, deviceCode) })
    }

    private fun onMachineFound(machine: Machine, registrationNumber: String?, deviceCode: String?) {
        val driverId = machine.driverId
        when {
            // Machine id -1 means no match. With a device code, deviceNotFoundEvent carries the
            // code; otherwise vehicleNotFoundEvent carries the registration number, which may be
            // null.
            machine.machineId == -1 ->
                if (deviceCode != null) deviceNotFoundEvent.value = deviceCode else vehicleNotFoundEvent.value = registrationNumber
            // With no current vehicle, the id is compared with null, which never matches, so this
            // branch needs a vehicle to be set.
            machine.machineId == currentMachine?.machineId -> sameMachineEvent.call()
            // Another driver is set when driverId is present, is not -1 and is not the user's own
            // id. For example, driver 42 with user 7 offers the e-mail, while driver 7 or -1 goes
            // on to the confirmation.
            driverId != null && driverId != -1 && driverId != userAccess.userId -> emailEvent.value =
                SendNotPossibleSetAsDriverEmailDataContainer(registrationNumber, deviceCode, machine, AccessError.driverAlreadyExists)
            else -> machineInfoEvent.value = SetAsDriverForVehicleConfirmationDataContainer(machine, machine.nameSummary())
        }
    }

    /** No vehicle (404 or an empty reply) and no access (403) have their own dialogs; other errors go to the error handler. */
    private fun onMachineNotFound(error: Throwable, registrationNumber: String?, deviceCode: String?) {
        // An error that is not an ApiException has a null code and falls through to errorEvent.
        val code = (error as? ApiException)?.errorCode
        when {
            // A miss by device code fires machineChangedEvent; a miss by registration number fires
            // vehicleNotFoundEvent.
            code == ApiErrorCode.NOT_FOUND || code == ApiErrorCode.NULL_RESPONSE ->
                if (deviceCode != null) machineChangedEvent.call() else vehicleNotFoundEvent.value = registrationNumber
            // A 403 on a device code gives a deviceNoAccess container holding only the code; on a
            // registration number it gives a vehicleNoAccess container holding only the number.
            code == ApiErrorCode.ACCESS_FORBIDDEN ->
                if (deviceCode != null) notFoundEvent.value = SendNotPossibleSetAsDriverEmailDataContainer(deviceCode = deviceCode, machineForDriverSelectionErrorType = AccessError.deviceNoAccess)
                else confirmWithDriverEvent.value = SendNotPossibleSetAsDriverEmailDataContainer(registrationNumber = registrationNumber, machineForDriverSelectionErrorType = AccessError.vehicleNoAccess)
            else -> errorEvent.value = error
        }
    }

    private fun openTripsReport(reportPartnerManually: Boolean) {
        val machine = currentMachine ?: return
        // The report is built from the current time and default approval permissions, and only
        // reportPartnerManually differs between the two callers.
        deviceFlowEvent.value = TripsReportInputDataContainer(machine, Date(), ApprovalPermissions(), false, reportPartnerManually, false)
    }

    /**
     * Both keys are always added. Gson stores a null argument as a JSON null, so the unused one is
     * sent as null.
     */
    private fun filter(registrationNumber: String?, deviceCode: String?) = JsonObject().apply {
        addProperty("registrationNumber", registrationNumber)
        addProperty("deviceCode", deviceCode)
    }

    /**
     * The common path for simple calls: it cancels the previous call, shows loading, works on the
     * io scheduler, delivers on the main thread, hides loading when the call ends, and routes
     * every error to errorEvent.
     */
    private fun <T : Any> load(call: Single<T>, onResult: (T) -> Unit) {
        subscription?.dispose()
        loadingState.value = true
        subscription = call
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { loadingState.value = false }
            .subscribe({ onResult(it) }, { errorEvent.value = it })
    }
}
