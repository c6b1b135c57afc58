/*
 * Loads a device by id and keeps the installation screen's peripheral rows and status data in step
 * with it. setDeviceOrNew must run first, because start, refresh and the other handlers read
 * device. Each fetch runs on the IO scheduler with results on the main thread, and enabled stays
 * true while a fetch is in flight. A successful fetch replaces device and refreshes the items in
 * place, while an error goes to errorEvent. onInstallComplete shows the peripheral section,
 * publishes title, message and steps, and stops any running fetch.
 */
package installation

import api.DeviceService
import app.access.UserAccess
import app.device.Device
import app.devicemessages.VehicleInfoDataContainer
import app.i18n.normalize
import app.installperipheral.InstallStatusItem
import app.machines3.AlertCategory
import app.machines3.ParcelableImageItem
import app.mapping.getDeviceTypeKey
import app.mapping.getSerialLabel
import app.mapping.getStatusColorRes
import app.mapping.getStatusIconRes
import app.mapping.getStatusText
import app.mapping.getStepItems
import app.mapping.hasSerialNumber
import app.list.items.ListItemModel
import app.separator.TableSeparatorAdapter
import app.steps.StepItemsContainer
import app.util.SingleLiveEvent
import basescreen.BaseViewModel
import org.koin.core.component.inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import ui.details.DetailsItem
import ui.details.DetailsItemListener
import io.reactivex.schedulers.Schedulers

class InstallationViewModel : BaseViewModel(), DetailsItemListener {

    /**
     * Holds the latest fetch, and connect disposes the previous one so only the newest response
     * reaches onDeviceConnected.
     */
    private var connectionDisposable: Disposable? = null
    /**
     * Reading this before setDeviceOrNew or a successful fetch throws
     * UninitializedPropertyAccessException.
     */
    lateinit var device: Device

    val deviceService: DeviceService by inject()
    private val scanService: UserAccess by inject()

    val deviceLiveData = SingleLiveEvent<Device>()
    val statusLiveData = SingleLiveEvent<StepItemsContainer>()
    val tagLiveData = SingleLiveEvent<VehicleInfoDataContainer>()

    private var peripheralItem = InstallStatusItem()
    private var readerItem = TableSeparatorAdapter()
    /**
     * Registers this model as listener, so taps on the peripheral row arrive in
     * onDetailsItemClick.
     */
    private var peripheralListItem = DetailsItem(this)

    private fun onConnectionError(error: Throwable) {
        errorEvent.value = error
    }

    private fun onDeviceConnected(connected: Device) {
        this.device = connected
        refreshUi()
    }

    private fun connect(id: Int) {
        connectionDisposable?.dispose()
        // doFinally runs after success, error or dispose, so enabled always returns to false.
        connectionDisposable = deviceService.getDeviceById(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { enabled.value = true }
                .doFinally { enabled.value = false }
                .subscribe({ onDeviceConnected(it) }, { onConnectionError(it) })
    }

    private fun showPeripheralSection() {
        peripheralListItem.title = "peripheral".normalize()
        peripheralListItem.disclosureVisible = true

        // Row order is status item, then readerItem, then the peripheral detail row.
        val devices: MutableList<ListItemModel> = mutableListOf(
                peripheralItem,
                readerItem,
                peripheralListItem
        )
        this.devices.value = devices
    }

    /**
     * Fills the status and peripheral items from the current device.
     */
    private fun refreshUi() {
        // Mutates the same item objects that showPeripheralSection put into devices, without
        // publishing a new list.
        peripheralItem.title = device.machine?.description
        peripheralItem.subtitle = device.getDeviceTypeKey()
        peripheralItem.description = device.getSerialLabel()
        peripheralItem.iconResId = device.getStatusIconRes()
        // Produces two lines: the reader status label, then the device's status text.
        peripheralItem.statusText = "rfid_reader_status".normalize() + "\n" + device.getStatusText()
        peripheralItem.textColor = device.getStatusColorRes()
        // With a serial number the detail shows the Bluetooth RFID MAC address, which is null when
        // btRfid is null; otherwise it shows a prompt to add a peripheral.
        if (device.hasSerialNumber()) {
            peripheralListItem.detail = device.btRfid?.macAddress
        } else {
            peripheralListItem.detail = "click_to_add_peripheral".normalize()
        }
        dismissEvent.clearValue()
    }

    override fun refresh() {
        // Uses the vehicleInformation step category, whereas onInstallComplete publishes the
        // peripheral category to state.
        statusLiveData.value = device.getStepItems(AlertCategory.vehicleInformation)
    }

    override fun start() {
        connect(device.deviceId)
    }

    fun onInstallComplete() {
        showPeripheralSection()
        title.value = "installation".normalize()
        message.value = "next".normalize() + ": " + "tab_registration".normalize()

        loading.value = true
        // Step items come from whatever device is current at this moment, which may be the one set
        // through setDeviceOrNew if no fetch has finished yet.
        state.value = device.getStepItems(AlertCategory.peripheral)

        refreshUi()
        // Disposing means a fetch still running will not call onDeviceConnected or
        // onConnectionError afterwards.
        connectionDisposable?.dispose()
    }

    fun onRegistered(vehicleFileItem: ParcelableImageItem?, registrationNumber: String?) {
        tagLiveData.value = VehicleInfoDataContainer(device, registrationNumber, vehicleFileItem)
    }

    /**
     * Fetches the current device again by its id, and the rows refresh on success.
     */
    fun onMacAddress(macAddress: String) {
        connect(device.deviceId)
    }

    /**
     * Hooks up the new blank device, or an existing device.
     */
    fun setDeviceOrNew(device: Device?) {
        // A null argument gives a freshly constructed Device, whose deviceId is what start will
        // fetch.
        this.device = device ?: Device()
    }

    override fun onDetailsItemClick(viewModel: DetailsItem) {
        // Emits the current device for whoever observes deviceLiveData.
        deviceLiveData.value = device
    }

    override fun onCleared() {
        // Stops any running fetch so no callback touches this model after it is cleared.
        connectionDisposable?.dispose()
        super.onCleared()
    }
}
