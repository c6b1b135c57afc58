/*
 * Drives a vehicle edit screen by pairing this view model with an InstallVehicleInfoPresenter,
 * which reports back through the RegistrationCallback overrides. restoreState seeds the device, a
 * fallback machine id and two permission flags from a container, so it must run before initForm.
 * initForm reads those fields, configures the presenter and, when an id resolves, fetches the
 * machine and pushes its inputs, serial number, fields and files into the presenter. A save
 * arrives through saveVehicle: images are uploaded first, updateDevice then runs with the uploaded
 * items, and a successful save passes a formatted message to the action checker before closeEvent
 * fires. Each kind of request keeps one disposable, and onCleared releases all of them along with
 * uploads and presenter subscriptions.
 */
package app.vehicle

import app.actions.ActionChecker
import app.device.Device
import app.device.DeviceConfiguration
import app.devicemessages.EditVehicleInfoInputDataContainer
import app.files.FileUploader
import app.fleet2.Company2
import app.fleet2.FileInfo
import app.fleet2.FuelType
import app.fleet2.Machine
import app.fleet2.NoteType
import app.fleet2.VehicleCategory
import app.i18n.normalize
import app.installvehicleinfo.InstallVehicleInfoPresenter
import app.installvehicleinfo.RegistrationCallback
import app.installvehicleinfo.RegistrationStep
import app.list.items.ListItemModel
import app.machines3.ParcelableImageItem
import app.mapping.toFileEntities
import app.mapping.toFileItems
import app.photo.ImagePicker
import app.util.SingleLiveEvent
import api.DeviceService
import com.tortevio.unified.api.errorshandling.ApiException
import api.error.ApiErrorCode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.inject
import tabledetails2.TableDetailsViewModel

class VehicleInfoViewModel : TableDetailsViewModel(), RegistrationCallback {

    /**
     * Resolved lazily from Koin on first access, like the two properties below.
     */
    val vehicleRepository: ActionChecker by inject()
    val machineUseCase: DeviceService by inject()
    val fileUploader: FileUploader by inject()

    /**
     * Each of these three holds the live subscription of one request kind, so starting a new
     * request of that kind disposes the previous one first.
     */
    private var loadDisposable: Disposable? = null
    private var machineDisposable: Disposable? = null
    private var saveDisposable: Disposable? = null

    /**
     * Replaced by restoreState; when it carries a machine, that machine's id takes precedence over
     * machineId.
     */
    private var vehicleInfo = Device()
    private var machineId: Int? = null
    /**
     * Gates the save option in initForm and is passed to the presenter as editable; it stays true
     * when the container or its flag is null.
     */
    private var showDeleteAction = true
    private var showSecondaryAction = true
    val vehicleInfoEvents = SingleLiveEvent<Device>()
    val vehicleDraftEvents = SingleLiveEvent<Device>()
    private val closeEvent: SingleLiveEvent<Nothing> = SingleLiveEvent()

    val closeEventProperty: SingleLiveEvent<Nothing>
        get() = closeEvent

    /**
     * The presenter gets this view model as its callback, so its events come back through the
     * overrides below.
     */
    val representer = InstallVehicleInfoPresenter(this)

    /**
     * The check's value is ignored: both the success and error paths clear loading and run the
     * callback, so the follow-up action always happens once the check ends.
     */
    private fun requestWithLoading(path: String, onActionFinished: (() -> Unit)?) {
        loadDisposable?.dispose()
        loading.value = true
        loadDisposable = vehicleRepository.isActionAllowed(path)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                loading.value = false
                onActionFinished?.invoke()
            }, { error ->
                loading.value = false
                onActionFinished?.invoke()
            })
    }

    /**
     * The machine branch never falls back; for example, a machine with a null machineId yields
     * null even when machineId is 5.
     */
    private fun resolveMachineId(): Int? =
        if(vehicleInfo.machine != null) vehicleInfo.machine?.machineId ?: null
        else this.machineId

    fun attachImagePicker(imagePickerManager: ImagePicker) {
        representer.setImagePickerManager(imagePickerManager)
    }

    /**
     * With a null container the state resets to an empty Device, no fallback id, and both flags
     * true.
     */
    fun restoreState(container: EditVehicleInfoInputDataContainer?) {
        vehicleInfo = container?.device ?: Device()
        machineId = container?.machine?.machineId
        showDeleteAction = container?.isEditVehicleInfoAllowed ?: true
        showSecondaryAction = container?.isEditVehicleOdometerAllowed ?: true
    }

    override fun onVehicleTypesLoaded(representer: InstallVehicleInfoPresenter, vehicleInfoModelsList: List<ListItemModel>) {
        errorEvents.value = vehicleInfoModelsList
    }

    override fun onRefresh() {
    }

    /**
     * Clears refreshing, then hands control to the presenter's onContinue.
     */
    override fun loadExpenses() {
        refreshing.clearValue()
        representer.onContinue()
    }

    override fun onStart(representer: InstallVehicleInfoPresenter) {
        loading.value = true
    }

    override fun onResume(representer: InstallVehicleInfoPresenter) {
        loading.value = false
    }

    override fun onLoading(representer: InstallVehicleInfoPresenter) {
    }

    /**
     * Used only for machine-load failures; unlike handleError it leaves loading untouched.
     */
    private fun postError(e: Throwable?) {
        emptyVisible.value = e
    }

    override fun onDestroy(representer: InstallVehicleInfoPresenter) {

    }

    /**
     * Uploads are cancelled and subscriptions disposed here so no callback reaches this view model
     * after it is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        fileUploader.cancelAll()
        loadDisposable?.dispose()
        machineDisposable?.dispose()
        saveDisposable?.dispose()
        representer.disposeSubscriptions()
    }

    override fun isValidRegistration(representer: InstallVehicleInfoPresenter, machine: Machine, registrationNumber: String): Boolean {
        return false
    }

    override fun isValidInput(representer: InstallVehicleInfoPresenter, machine: Machine, registrationNumber: String): Boolean {
        return false
    }

    override fun onDetach(representer: InstallVehicleInfoPresenter) {
        refreshing.clearValue()
    }

    /**
     * Presenter errors are posted without touching loading.
     */
    override fun onError(representer: InstallVehicleInfoPresenter, error: Throwable) {
        emptyVisible.value = error
    }

    /**
     * Forwards the form values to the upload-then-save chain, with registrationNumber passed on as
     * identifyCode.
     */
    override fun saveVehicle(
        representer: InstallVehicleInfoPresenter,
        companyId: Int,
        companyName: Company2?,
        registrationNumber: String,
        vehicleType: VehicleCategory,
        engineHours: Double?,
        fuelCapacity: Double?,
        lpg: Double?,
        constructionMonth: String?,
        constructionYear: String?,
        weightType: Int?,
        fuelType: FuelType?,
        weight: Double?,
        engType: String?,
        transType: String?,
        inputs: List<DeviceConfiguration>?,
        fileItemsList: List<ParcelableImageItem>
    ) {
        submitVehicleWithImages(
            registrationNumber,
            vehicleType,
            engineHours,
            fuelCapacity,
            lpg,
            constructionMonth,
            constructionYear,
            weightType,
            fuelType,
            weight,
            engType,
            transType,
            inputs,
            fileItemsList
        )
    }

    private fun submitVehicleWithImages(
        identifyCode: String,
        category: VehicleCategory,
        engineHours: Double?,
        fuelCapacity: Double?,
        lpg: Double?,
        constructionMonth: String?,
        constructionYear: String?,
        weightType: Int?,
        fuelType: FuelType?,
        weight: Double?,
        engType: String?,
        transType: String?,
        inputs: List<DeviceConfiguration>?,
        displayFileItems: List<ParcelableImageItem>
    ) {
        // Any outstanding uploads are cancelled before this batch starts; loading stays true until
        // saveMachine's result or handleError clears it.
        fileUploader.cancelAll()
        loading.value = true
        
        // Uploaded items have nulls filtered out before saving. The file name embeds the resolved
        // id, e.g. "Machine_42", or ends at the underscore when no id resolves.
        fileUploader.upload(
            storageType = NoteType.machineImage,
            fileName = "Machine_${resolveMachineId() ?: ""}",
            fileItemsList = displayFileItems,
            onStart = null,
            onFinished = null,
            onSuccess = { uploadResult ->
                saveMachine(
                    identifyCode,
                    category,
                    engineHours,
                    fuelCapacity,
                    lpg,
                    constructionMonth,
                    constructionYear,
                    weightType,
                    fuelType,
                    weight,
                    engType,
                    transType,
                    inputs,
                    uploadResult.filterNotNull()
                )
            },
            onError = { throwable ->
                handleError(throwable)
            }
        )
    }

    private fun saveMachine(
        identifyCode: String,
        category: VehicleCategory,
        engineHours: Double?,
        fuelCapacity: Double?,
        lpg: Double?,
        constructionMonth: String?,
        constructionYear: String?,
        weightType: Int?,
        fuelType: FuelType?,
        weight: Double?,
        engType: String?,
        transType: String?,
        inputs: List<DeviceConfiguration>?,
        resultFileItemsList: List<ParcelableImageItem>
    ) {
        // Disposes any save still in flight, so only the latest result reaches handleSaveResult.
        saveDisposable?.dispose()
        // Without a resolvable id, the save ends with only loading cleared; no request or error is
        // emitted.
        val id = resolveMachineId() ?: run {
            loading.value = false
            return
        }
        // Uploaded items are converted to file entities, and the Boolean result is delivered on
        // the main thread.
        saveDisposable = machineUseCase.updateDevice(
            id,
            identifyCode,
            category,
            engineHours,
            fuelCapacity,
            lpg,
            constructionMonth,
            constructionYear,
            weightType,
            fuelType,
            weight,
            engType,
            transType,
            inputs,
            FileInfo.toFileEntities(resultFileItemsList)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ isSaved ->
                handleSaveResult(isSaved, id, identifyCode)
            }, { throwable ->
                handleError(throwable)
            })
    }

    /**
     * Loading is cleared first, then set again by requestWithLoading on success until the check
     * finishes. For example, id 42 and code "AB12" fill the first two format slots, followed by
     * the device id and the name, or the unknown-device text.
     */
    private fun handleSaveResult(isSaved: Boolean, id: Int, identifyCode: String) {
        loading.value = false
        if (isSaved) {
            val message = normalize("logging_edit_vehicle").format(
                id,
                identifyCode,
                vehicleInfo.deviceId,
                vehicleInfo.name ?: normalize("logging_unknown_device_code")
            )
            // Close the screen once the edit has been reported, whatever the outcome
            requestWithLoading(
                path = message,
                onActionFinished = {
                    closeEvent.clearValue()
                }
            )
        } else {
            // A false result carries no throwable, so a generic unknown-error ApiException is
            // posted instead.
            emptyVisible.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    /**
     * Shared by upload and save failures, so both end with loading cleared and the error posted.
     */
    private fun handleError(throwable: Throwable) {
        loading.value = false
        emptyVisible.value = throwable
    }

    /**
     * This fetch signals progress through onStart rather than loading; doFinally resets it after
     * success, error or disposal.
     */
    private fun loadMachine(machineId: Int) {
        machineDisposable?.dispose()
        machineDisposable = machineUseCase.getDeviceInfo(machineId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onStart.value = true }
            .doFinally { hideLoadingOnFinish() }
            .subscribe({ machine ->
                applyMachine(machine)
            }, { throwable ->
                postError(throwable)
            })
    }

    private fun hideLoadingOnFinish() {
        onStart.value = false
    }

    /**
     * Null inputs or files become empty lists, and the presenter is updated in the order shown,
     * with the step set to vehicle-type selection.
     */
    private fun applyMachine(machine: Machine) {
        representer.updateDeviceInputs(machine.inputs ?: emptyList())
        representer.setSerialNumber(machine.serialNumber)
        representer.fillFields(machine)
        representer.changeState(RegistrationStep.selectVehicleType)
        representer.setVehicleFiles(FileInfo.toFileItems(machine.files ?: emptyList()))
    }

    /**
     * Sets the title and adds the save option only when editing is allowed, then fixes most
     * presenter flags to false.
     */
    fun initForm() {
        optionChecked.value = normalize("vehicle_info")
        if (showDeleteAction) {
            optionItems.value = normalize("save")
        }
        representer.configure(
            device = vehicleInfo,
            showOrganisation = false,
            registrationNumberOptional = false,
            usageTypeVisible = false,
            usageTypeEditable = false,
            currentRegistration = null,
            registrationNumberEditable = false,
            vehicleTypeEditable = false,
            locked = false,
            editable = showDeleteAction,
            odometerEditable = showSecondaryAction
        )

        // Without a resolvable id no fetch runs, and the form shows only the restored vehicleInfo.
        val id = resolveMachineId()
        if (id != null) {
            loadMachine(id)
        }
    }
}
