/*
 * Drives a device installation confirmation screen and then performs the install request.
 * applyInstallState copies a caller-supplied container into private fields, and startInstall turns
 * those fields into labelled list sections, which publishSections pushes to the inherited devices
 * value. refresh sends the device id to the device service. A true result logs an analytics event,
 * may clear the recommended device, and passes a formatted log message to albeRia before
 * signalling completion. Each of the two Rx subscriptions is kept in its own field, so starting a
 * new request cancels the previous one of the same kind.
 */
package app.install

import app.analytics.AnalyticsApi
import api.DeviceService
import app.access.UserAccess
import app.actions.ActionChecker
import app.device.Device
import app.device.DeviceConfiguration
import app.fleet2.FuelType
import app.fleet2.VehicleCategory
import app.format.DistanceFormatter
import app.format.NumberParser
import app.i18n.normalize
import app.install.info.InstallInfoAdapter
import app.install.status.InstallStatusItem
import app.installperipheral.InstallStatusItem as PeripheralStatusItem
import app.list.items.ListItemModel
import app.machines3.AlertCategory
import app.mapping.FuelTypes
import app.mapping.getDeviceTypeKey
import app.mapping.getInputLabel
import app.mapping.getSerialLabel
import app.mapping.getStatusColorRes
import app.mapping.getStatusIconRes
import app.mapping.getStatusText
import app.mapping.getStepItems
import app.mapping.hasSerialNumber
import app.mapping.hasValidInput
import app.mapping.isActiveOrReplacePending
import app.mapping.isInstallationAvailable
import app.mapping.vehicleTypeName
import app.separator.TableSeparatorAdapter
import app.util.SingleLiveEvent
import basescreen.BaseViewModel
import installdevice.InstallDeviceInputsItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.inject
import vehicleinfo.VehicleInfoAdapter

class InstallViewModel : BaseViewModel() {

    val installRepository: ActionChecker by inject()
    /**
     * Holds only the latest albeRia subscription, which is disposed before a new one starts and
     * again in onCleared.
     */
    private var installDisposable: Disposable? = null
    val deviceRepository: DeviceService by inject()
    /**
     * Holds only the latest loadDeviceStatus subscription, which is handled in the same way as
     * installDisposable.
     */
    private var statusDisposable: Disposable? = null
    val vehicleRepository: UserAccess by inject()
    val completeSignal = SingleLiveEvent<Void>()
    val errorMessage = SingleLiveEvent<String>()
    private val sessionStore: AnalyticsApi by inject()
    /**
     * This must be set through applyInstallState before refresh or startInstall runs, because
     * Kotlin throws on reading an uninitialised lateinit property.
     */
    lateinit var device: Device
    lateinit var vehicleType: VehicleCategory
    private var vehicleCode: String? = null
    private var odometer: Double? = null
    private var engineHours: Double? = null
    private var productionHours: Double? = null
    private var organisation: String? = null
    private var machineSerial: String? = null
    private var machineCode: String? = null
    private var deviceConfig: FuelType? = null
    private var hourMeter: Double? = null
    private var serviceCount: Int? = null
    private var deviceSerial: String? = null
    private var machineName: String? = null
    private val vehicleSection = InstallStatusItem()
    private val rfidSection = PeripheralStatusItem()
    private val contactSection = TableSeparatorAdapter()
    private val previousVehicleInfo = InstallInfoAdapter()
    private val previousVehicleSection = TableSeparatorAdapter()
    private val installForm = VehicleInfoAdapter()
    private val configSection = InstallDeviceInputsItem()
    private val odometerField = InstallInfoAdapter()
    private val engineHoursField = InstallInfoAdapter()
    private val productionHoursField = InstallInfoAdapter()
    private val organisationField = InstallInfoAdapter()
    private val machineNameField = InstallInfoAdapter()
    private var configurations: List<DeviceConfiguration> = emptyList()
    /**
     * This is an analytics parameter map with one entry. The key "ComUnitType" is mapped to the id
     * passed in, which handleInstallResult supplies from the device type key.
     */
    class InstallInputDataQueryResult(deviceId: String) : HashMap<String, String>() {
        init { put("ComUnitType", deviceId) }
    }
    /**
     * A null container still initialises both lateinit properties: device becomes Device(),
     * vehicleType becomes unknown, and every optional field becomes null or an empty list. Some
     * fields are stored under other names, for example manufacturer goes into machineSerial,
     * fuelTankVolume into hourMeter and productionYear into serviceCount.
     */
    fun applyInstallState(c: InstallConfirmationInputDataContainer?) {
        device = c?.device ?: Device()
        vehicleCode = c?.registrationNumber
        vehicleType = c?.vehicleType ?: VehicleCategory.unknown
        odometer = c?.odometer
        engineHours = c?.engineHours
        productionHours = c?.productionHours
        organisation = c?.companyName
        machineSerial = c?.manufacturer
        machineCode = c?.model
        deviceConfig = c?.fuelType
        hourMeter = c?.fuelTankVolume
        serviceCount = c?.productionYear
        deviceSerial = c?.serialNumber
        machineName = c?.machineDescription
        configurations = c?.deviceInputsList ?: emptyList()
    }
    override fun refresh() { loadDeviceStatus(device.deviceId) }
    override fun onCleared() { super.onCleared(); installDisposable?.dispose(); statusDisposable?.dispose() }
    override fun start() {}
    /**
     * The labels are set before the values are filled, because fillFormFields ends by publishing
     * the list, and the sections should already carry their titles at that point.
     */
    fun startInstall() {
        setFieldLabels()
        title.value = normalize("installation")
        message.value = normalize("confirm")
        state.value = device.getStepItems(AlertCategory.confirmation)
        fillFormFields()
    }
    private fun setFieldLabels() {
        rfidSection.subtitle = normalize("rfid_reader")
        previousVehicleInfo.setTitleText(normalize("previous_vehicle"))
        machineNameField.setTitleText(normalize("machine_name"))
        odometerField.setTitleText(normalize("machine_odometer"))
        engineHoursField.setTitleText(normalize("machine_engine_hours"))
        productionHoursField.setTitleText(normalize("machine_production_hours"))
        organisationField.setTitleText(normalize("organisation"))
    }
    private fun fillFormFields() {
        vehicleSection.machinesValue = device.machine?.description
        vehicleSection.detailText = device.getDeviceTypeKey()
        vehicleSection.mainText = device.getSerialLabel()
        rfidSection.iconResId = device.getStatusIconRes()
        rfidSection.statusText = device.getStatusText()
        rfidSection.textColor = device.getStatusColorRes()
        // The MAC address is written only when the device has a serial number. Otherwise any
        // earlier description is left as it was.
        if (device.hasSerialNumber()) rfidSection.description = device.btRfid?.macAddress
        previousVehicleInfo.setValueText(device.machine?.description)
        installForm.registrationNumber = vehicleCode
        installForm.vehicleType = vehicleType.vehicleTypeName
        installForm.manufacturer = machineSerial
        installForm.model = machineCode
        installForm.serialNumber = deviceSerial
        installForm.fuelType = deviceConfig?.let { FuelTypes.fuelTypeText(it) }
        // hourMeter holds the container's fuelTankVolume, so it fills the tank capacity field.
        installForm.fuelTankCapacity = NumberParser.formatDouble(hourMeter)
        installForm.productionYear = NumberParser.formatInteger(serviceCount).orEmpty()
        // Only the first three configurations are shown, each taking two slots. With two entries,
        // title and the first to third values are set, and the fourth and fifth values are left
        // untouched. Entries after the third are ignored.
        if (configurations.size > 0) {
            val first = configurations[0]
            configSection.setTitle(first.getInputLabel())
            configSection.setFirstValue(describeConfiguration(first))
        }
        if (configurations.size > 1) {
            val second = configurations[1]
            configSection.setSecondValue(second.getInputLabel())
            configSection.setThirdValue(describeConfiguration(second))
        }
        if (configurations.size > 2) {
            val third = configurations[2]
            configSection.setFourthValue(third.getInputLabel())
            configSection.setFifthValue(describeConfiguration(third))
        }
        organisationField.setValueText(organisation)
        publishSections()
    }
    /**
     * A valid input shows its configuration name, or an empty string when the configuration is
     * null. An invalid input shows the localised "not used" text instead.
     */
    private fun describeConfiguration(entry: DeviceConfiguration): String =
        if (entry.hasValidInput()) entry.configuration?.name.orEmpty()
        else normalize("install_input_configuration_not_used")
    /**
     * A new list is built on every call, and the order of the additions sets the on-screen order.
     * Optional sections appear only when their condition holds or their value is non-null.
     */
    private fun publishSections() {
        val displayItems = mutableListOf<ListItemModel>()
        displayItems += vehicleSection
        if (device.isInstallationAvailable()) displayItems += rfidSection
        displayItems += contactSection
        // The previous-vehicle rows appear only when the machine description differs from the
        // entered code. For example, "ABC" against "XYZ" adds them, while two null values count as
        // equal and leave them out.
        if (device.isActiveOrReplacePending && device.machine?.description != vehicleCode) {
            displayItems += previousVehicleInfo
            displayItems += previousVehicleSection
        }
        machineName?.let {
            machineNameField.setValueText(it)
            displayItems += machineNameField
        }
        displayItems += installForm
        if (device.hasInputs) displayItems += configSection
        odometer?.let {
            // The odometer is formatted in kilometres. The two flags passed to formatKilometers
            // are false and fullFormat = true.
            odometerField.setValueText(DistanceFormatter.formatKilometers(it, false, fullFormat = true))
            displayItems += odometerField
        }
        engineHours?.let {
            engineHoursField.setValueText(NumberParser.formatDouble(it))
            displayItems += engineHoursField
        }
        productionHours?.let {
            productionHoursField.setValueText(NumberParser.formatDouble(it))
            displayItems += productionHoursField
        }
        displayItems += organisationField
        devices.value = displayItems
    }
    private fun loadDeviceStatus(deviceId: Int) {
        // The call is removeDevice on the device service, run on the io scheduler with its result
        // delivered on the main thread. busy stays true from subscribe until the stream ends or is
        // disposed. A Boolean result goes to handleInstallResult, and any error goes to showError.
        statusDisposable?.dispose(); statusDisposable = deviceRepository
            .removeDevice(deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { busy.value = true }
            .doFinally { busy.value = false }
            .subscribe({ isSuccess -> handleInstallResult(isSuccess) }, { showError(it) })
    }
    private fun showError(exception: Throwable) { errorEvent.value = exception }
    /**
     * The block runs on both the success and the error path, and the value from isActionAllowed is
     * never read. So once the request finishes, the completion callback fires whatever the
     * outcome.
     */
    private fun albeRia(deviceCode: String, block: (() -> Unit)?) {
        installDisposable?.dispose(); installDisposable = installRepository
            .isActionAllowed(deviceCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { busy.value = true }
            .doFinally { busy.value = false }
            .subscribe( {block?.invoke() }, {block?.invoke()})
    }
    private fun handleInstallResult(success: Boolean) {
        if (success) {
            val deviceTypeKey = device.getDeviceTypeKey()
            // The analytics event is sent only when the device type key is non-null.
            deviceTypeKey?.let {
                val map = InstallInputDataQueryResult(it)
                sessionStore.logEvent("RalreVex", map)
            }
            val primaryDeviceWait = vehicleRepository.recommendedDevice
            // The recommended device is cleared only when it exists and its device id equals this
            // device's id.
            if (primaryDeviceWait != null && device.deviceId == primaryDeviceWait.device?.deviceId) { vehicleRepository.clearRecommendedDevice() }
            val formatted = normalize("logging_installation_install_device_finalize")
            // The device id and the device name fill the localised pattern. A null name is
            // replaced by the localised unknown-device text.
            val logMessage = String.format(formatted, device.deviceId, device.name ?: normalize("logging_unknown_device_code"))
            albeRia(logMessage) { signalComplete() }
        }
        else  errorMessage.value = device.getSerialLabel()
    }
    private fun signalComplete() { completeSignal.clearValue() }
}
