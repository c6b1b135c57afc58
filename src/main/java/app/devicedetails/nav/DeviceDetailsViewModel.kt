/*
 * Builds the device details table. It loads a device by id off the main thread, then lists a
 * device cell, an RFID reader cell when the device has a serial number, and the move and replace
 * actions. The id comes from setDeviceId, onMelreFen or onReplaceDevice; startMelreFen sets
 * inherited fields and the action texts before the first load. Action taps and move or replace
 * calls reach the screen as DeviceEvent values through a rendezvous Channel read as a Flow, and
 * the built list goes out through inherited live fields.
 */
package app.devicedetails.nav

import androidx.lifecycle.viewModelScope
import api.DeviceService
import app.device.Device
import app.i18n.normalize
import app.machines3.BatteryLevelResources
import app.machines3.TagItem
import app.mapping.connectionStatus
import app.mapping.getDeviceStatusColor
import app.mapping.getDeviceStatusText
import app.mapping.getDeviceTypeKey
import app.mapping.getDeviceTypeLabel
import app.mapping.getSerialLabel
import app.mapping.getStatusColorRes
import app.mapping.getStatusText
import app.mapping.hasSerialNumber
import app.list.items.ListItemModel
import app.table.details.AdvancedTextItem
import app.table.details.ItemClickListener
import app.ui.cell.AdvancedCell
import app.ui.cell.CellClickListener
import com.tortevio.vallevel.R
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import tabledetails2.TableDetailsViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class DeviceDetailsViewModel : TableDetailsViewModel(), ItemClickListener, CellClickListener {

    sealed class DeviceEvent {
        data class OnMoveDeviceEvent(val device: Device) : DeviceEvent()

        data class OnReplaceDeviceEvent(val newDevice: Device) : DeviceEvent()

        object MoveDeviceSelected : DeviceEvent()

        object ReplaceDeviceSelected : DeviceEvent()
    }

    private val deviceRepository: DeviceService by inject()
    /**
     * Holds the last device that loaded, and stays an empty Device until the first load succeeds.
     */
    private var device = Device()

    private var deviceSubscription: Disposable? = null

    // -1 while no device is selected
    private var deviceId = -1

    private val eventChannel = Channel<DeviceEvent>()
    val eventFlow: Flow<DeviceEvent> = eventChannel.receiveAsFlow()

    /**
     * The four items are created once and reused, with only their fields changed on each load.
     * That lets onItemClick tell the actions apart by comparing against these instances.
     */
    private val deviceCell = AdvancedCell(this)
    private val rfidCell = AdvancedCell(this)
    private val melreFenAction = AdvancedTextItem(this)
    private val replaceDeviceAction = AdvancedTextItem(this)

    override fun loadExpenses() {
    }

    override fun onRefresh() {
    }

    private fun showLoadError(error: Throwable) {
        // onStart is set back to false to end the loading that loadDevice started, and the error
        // is stored in emptyVisible.
        onStart.value = false
        emptyVisible.value = error
    }

    private fun showDevice(device: Device) {
        this.device = device
        onStart.value = false
        updateItems(device)
    }

    private fun loadDevice() {
        onStart.value = true
        // Disposing first keeps a slow reply for an earlier id from overwriting the newer device.
        deviceSubscription?.dispose()

        // The load uses whatever deviceId holds at this point, which is -1 when nothing was set.
        deviceSubscription = deviceRepository.getDeviceById(deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::showDevice, ::showLoadError)
    }

    override fun onCleared() {
        deviceSubscription?.dispose()
        deviceSubscription = null
        super.onCleared()
    }

    private fun setupActions() {
        melreFenAction.titleText = normalize("move_device")
        melreFenAction.showDisclosure = true
        melreFenAction.clickable = true
        replaceDeviceAction.titleText = normalize("replace_device")
        replaceDeviceAction.showDisclosure = true
        replaceDeviceAction.clickable = true
    }

    private fun updateItems(device: Device) {
        val items = mutableListOf<ListItemModel>()

        // Without a machine the status is null, so the device cell's title and colour are null
        // too.
        val connectionStatus = device.machine?.let { it.connectionStatus() }

        deviceCell.titleText = connectionStatus?.let { it.getDeviceStatusText() }
        deviceCell.titleColor = connectionStatus?.let { it.getDeviceStatusColor() }
        deviceCell.badgeText = device.getDeviceTypeKey()
        deviceCell.valueText = device.getSerialLabel()
        deviceCell.imageResId = R.drawable.icon_device_unknown
        val typeLabel = device.getDeviceTypeLabel()

        // The cell gets one primary tag carrying the type label, or no tags when the label is
        // null.
        deviceCell.segments = (
            typeLabel?.let {
                listOf(
                    TagItem(
                        it,
                        R.color.primary_tag_text_color,
                        R.color.primary_tag_background_color,
                    ),
                )
            } ?: emptyList()
        )

        items.add(deviceCell)

        // The RFID cell is added only when the device has a serial number; otherwise it is left
        // out of the list.
        if (device.hasSerialNumber()) {
            rfidCell.titleText = device.getStatusText()
            rfidCell.titleColor = device.getStatusColorRes()
            rfidCell.badgeText = normalize("rfid_reader")
            rfidCell.valueText = device.btRfid?.macAddress
            rfidCell.imageResId = R.drawable.icon_device_unknown
            // A battery level such as 80 gives the caption "80%" and the matching icon. Without a
            // level both are cleared, since the reused cell would otherwise keep the previous
            // device's values.
            device.btRfid?.batteryLevel?.let { batteryLevel ->
                rfidCell.captionText = batteryLevel.toString() + "%"
                rfidCell.iconResId = BatteryLevelResources.iconFor(batteryLevel)
            } ?: run {
                rfidCell.captionText = null
                rfidCell.iconResId = null
            }
            items.add(rfidCell)
        }

        // The two actions always close the list, whether or not the RFID cell is present.
        items.addAll(
            listOf(
                melreFenAction,
                replaceDeviceAction,
            ),
        )
        // The finished list is published through the inherited errorEvents field.
        errorEvents.value = items
    }

    fun startMelreFen() {
        optionChecked.value = normalize("device")
        loadData.value = true
        // setupActions runs before loadDevice, so the action texts are set before the first list
        // is built.
        setupActions()
        loadDevice()
    }

    fun onMelreFen(device: Device?) {
        device?.let {
            // A null device does nothing. Otherwise the id switches and the reload starts before
            // the event is queued for the screen.
            this.deviceId = device.deviceId
            loadDevice()
            viewModelScope.launch {
                eventChannel.send(DeviceEvent.OnMoveDeviceEvent(device))
            }
        }
    }

    fun onReplaceDevice(device: Device?) {
        device?.let {
            this.deviceId = device.deviceId
            loadDevice()
            viewModelScope.launch {
                eventChannel.send(DeviceEvent.OnReplaceDeviceEvent(device))
            }
        }
    }

    override fun onCellClicked(viewModel: AdvancedCell) = Unit

    override fun onItemClick(viewModel: AdvancedTextItem) {
        // Items are matched against the held action instances; any other item is ignored.
        if (viewModel == melreFenAction) {
            viewModelScope.launch {
                eventChannel.send(DeviceEvent.MoveDeviceSelected)
            }
        } else if (viewModel == replaceDeviceAction) {
            viewModelScope.launch {
                eventChannel.send(DeviceEvent.ReplaceDeviceSelected)
            }
        }
    }

    fun setDeviceId(input: DeviceDetailsInputDataContainer?) {
        // Null input resets the id to -1.
        this.deviceId = input?.deviceId ?: -1
    }
}
