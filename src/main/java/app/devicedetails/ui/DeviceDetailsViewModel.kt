/*
 * Backs the device installation step. It builds a list from a header, asset-install instructions
 * with a confirmation switch, and a help link, and sets the inherited title, message, state and
 * confirmed fields. setDeviceOrDefault must run before loadContent, refresh or any click, because
 * device is lateinit. refresh moves on either to the device or to the vehicle information steps,
 * using the same installation check as the next-step text, and toggling the switch recomputes
 * confirmed.
 */
package app.devicedetails.ui

import app.access.UserAccess
import app.device.Device
import app.devicemessages.VehicleInfoDataContainer
import app.i18n.normalize
import app.install.status.InstallStatusItem
import app.install2.InstallInstructionAdapter
import app.list.items.ListItemModel
import app.machines3.AlertCategory
import app.machines3.ParcelableImageItem
import app.mapping.getDeviceTypeKey
import app.mapping.getInstallationHelpUrl
import app.mapping.getSerialLabel
import app.mapping.getStepItems
import app.mapping.isAssetInstall
import app.mapping.isInstallationAvailable
import app.separator.TableSeparatorAdapter
import app.steps.StepItemsContainer
import app.util.SingleLiveEvent
import basescreen.BaseViewModel
import com.tortevio.vallevel.R
import org.koin.core.component.inject
import tableswitch.TableSwitchItem
import tableswitch.ToggleListener
import ui.details.DetailsItem
import ui.details.DetailsItemListener

class DeviceDetailsViewModel :
    BaseViewModel(),
    ToggleListener,
    DetailsItemListener {

    private val userAccess: UserAccess by inject()

    /**
     * Reading this before setDeviceOrDefault throws UninitializedPropertyAccessException.
     */
    lateinit var device: Device
    /**
     * The switch state; it only affects confirmed for asset installs.
     */
    private var connected = false

    // region Live data
    val deviceLiveData = SingleLiveEvent<Device>()
    val vehicleInfoLiveData = SingleLiveEvent<StepItemsContainer>()
    val dialogLiveData = SingleLiveEvent<VehicleInfoDataContainer>()
    val messageLiveData = SingleLiveEvent<String>()

    // endregion

    // region List items
    private val headerItem = InstallStatusItem()
    /**
     * The items are created once, updated in place and re-added on each updateItems.
     */
    private val infoItem = TableSeparatorAdapter()
    private val helpItem = DetailsItem(this)
    private val instructionItem = InstallInstructionAdapter()
    private val confirmationItem = TableSwitchItem(this)

    // endregion
    override fun onCheckedChanged(viewModel: TableSwitchItem, isChecked: Boolean) {
        connected = isChecked
        updateInstalledState()
    }
    // region Initialisation
    /**
     * Called from the view when display should be updated.
     */
    fun loadContent() {
        // configureInstructions runs first, so the item texts are set before populateHeader ends
        // in updateItems.
        configureInstructions()
        title.value = normalize("installation")
        message.value = buildNextStepText()
        state.value = device.getStepItems(AlertCategory.status)
        populateHeader()
    }

    private fun buildNextStepText(): String {
        // The "next" text is followed by the peripheral text when installation is available, and
        // by the registration tab text otherwise.
        return if (device.isInstallationAvailable()) {
            normalize("next") + ": " + normalize("peripheral")
        } else {
            normalize("next") + ": " + normalize("tab_registration")
        }
    }

    private fun configureInstructions() {
        helpItem.title = normalize("need_help_installation")
        helpItem.disclosureVisible = true

        instructionItem.text = normalize("device_instruction")
        instructionItem.installIcon = R.drawable.device_instruction

        confirmationItem.title = normalize("device_instruction_confirmation")
    }

    private fun updateInstalledState() {
        // An asset install is confirmed only while the switch is on; any other device is always
        // confirmed.
        if (device.isAssetInstall()) {
            confirmed.value = connected
        } else {
            confirmed.value = true
        }
    }

    private fun populateHeader() {
        updateInstalledState()

        val machine = device.machine

        headerItem.machinesValue = machine?.description
        headerItem.detailText = device.getDeviceTypeKey()
        headerItem.mainText = device.getSerialLabel()
        headerItem.headerText = normalize("ready_installed")

        updateItems()
    }

    private fun updateItems() {
        // The header always comes first. The instruction and switch are added only for asset
        // installs, and the separator and help row only when a help URL exists.
        val list = mutableListOf<ListItemModel>(headerItem)
        if (device.isAssetInstall()) {
            list.add(instructionItem)
            list.add(confirmationItem)
        }
        if (device.getInstallationHelpUrl() != null) {
            list.add(infoItem)
            list.add(helpItem)
        }
        devices.value = list
    }

    // endregion

    override fun refresh() {
        // This uses the same condition as buildNextStepText, so the step that opens matches the
        // "next" text shown.
        if (device.isInstallationAvailable()) {
            deviceLiveData.value = device
        } else {
            vehicleInfoLiveData.value = device.getStepItems(AlertCategory.vehicleInformation)
        }
    }

    override fun start() {

    }

    override fun onDetailsItemClick(viewModel: DetailsItem) {
        // With no help URL, the click does nothing.
        device.getInstallationHelpUrl()?.let { url ->
            messageLiveData.value = url
        }
    }

    fun showDialog(vehicleFileItem: ParcelableImageItem?, registrationNumber: String?) {
        dialogLiveData.value = VehicleInfoDataContainer(
            device,
            registrationNumber,
            vehicleFileItem
        )
    }

    fun setDeviceOrDefault(device: Device?) {
        // A null device is replaced with an empty Device, so device is always initialised after
        // this call.
        this.device = device ?: Device()
    }
}
