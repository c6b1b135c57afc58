/*
 * Drives the my-car settings table. It asks TripApi for the trip summary, loads the full machine
 * by id through MachineApi when the summary has one, and rebuilds the row list from the selected
 * machine and the partner companies. The rows are item objects created once; configureItems sets
 * their fixed text and refreshUi updates them in place and publishes the list through errorEvents.
 * Taps and toggles become CarStatusEvent values sent over a rendezvous channel that the screen
 * collects from eventFlow. prepareScreen sets up the items and then starts loading through
 * resetState.
 */
package app.carstatus

import androidx.lifecycle.viewModelScope
import app.devicemessages.EditVehicleInfoInputDataContainer
import app.fleet2.CarUsageType
import app.fleet2.LeasingCompany
import app.fleet2.MachineWithPosition
import app.device.Device
import app.i18n.normalize
import app.list.items.ListItemModel
import app.machineimage.MachineImageLoadingModel
import app.machineimage.RemoteFadeTransitionFactory
import app.devicedetails.nav.DeviceDetailsInputDataContainer
import app.machines3.ControlMode
import app.machines3.DeviceErrorCode
import app.machines3.TagItem
import app.mapping.connectionStatus
import app.mapping.detailLine
import app.mapping.getDeviceStatusColor
import app.mapping.getDeviceStatusText
import app.mapping.isCarBenefitType
import app.mapping.nameSummary
import app.repository.MachineApi
import app.table.details.AdvancedTextItem
import app.table.details.ItemClickListener
import app.trip.TripApi
import app.tripjournal.TripJournalInputDataContainer
import app.ui.cell.AdvancedCell
import app.ui.cell.CellClickListener
import com.tortevio.vallevel.R
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import reportmenu.ReportMenuInputDataContainer
import org.koin.core.component.inject
import partner.PartnerManager
import tabledetails2.TableDetailsViewModel
import tableswitch.TableSwitchItem
import tableswitch.ToggleListener
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CarStatusViewModel : TableDetailsViewModel(), ItemClickListener, CellClickListener, ToggleListener {

    // ******************************************************************************************
    // Properties
    // ******************************************************************************************

    private val machineRepository: MachineApi by inject()
    /**
     * Source of the trip summary whose machine decides which vehicle the screen shows.
     */
    private val activeVehicleRepository: TripApi by inject()
    private val partnerRepository: PartnerManager by inject()

    /**
     * Each running load is kept so that a new request or onCleared can dispose it.
     */
    private var machineLoadSubscription: Disposable? = null
    private var vehicleLoadSubscription: Disposable? = null

    sealed class CarStatusEvent {
        object ShowDefaultActionEvent : CarStatusEvent()

        data class ShowReportMenuViewEvent(val inputDataContainer: ReportMenuInputDataContainer) : CarStatusEvent()
        data class ShowEditVehicleInfoViewEvent(val inputDataContainer: EditVehicleInfoInputDataContainer) : CarStatusEvent()
        data class ShowSendTripJournalViewEvent(val inputDataContainer: TripJournalInputDataContainer) : CarStatusEvent()
        data class ShowDeviceDetailsViewEvent(val inputDataContainer: DeviceDetailsInputDataContainer) : CarStatusEvent()
        data class ShowPartnerLoginViewEvent(val partnerCompanyType: LeasingCompany) : CarStatusEvent()
        data class ShowPartnerLogoutConfirmationMessage(val partnerCompanyType: LeasingCompany, val yesAction: (LeasingCompany)->Unit, val noAction: ()->Unit) : CarStatusEvent()

        data class SendDeviceMovedNotification(val device: Device) : CarStatusEvent()
        data class SendDeviceReplacedNotification(val newDevice: Device) : CarStatusEvent()

        object LoginAsDriverEvent : CarStatusEvent()
        object LogoutAsDriverEvent : CarStatusEvent()
    }

    private var switchItems = ArrayList<ListItemModel>()

    /**
     * With RENDEZVOUS there is no buffer. Each send suspends in its own viewModelScope coroutine
     * until a collector takes the event, or until the scope is cancelled. receiveAsFlow hands each
     * event to only one collector.
     */
    private val eventChannel = Channel<CarStatusEvent>(Channel.RENDEZVOUS)
    val eventFlow = eventChannel.receiveAsFlow()

    /**
     * Null means no vehicle is logged in; refreshUi then shows only the login row.
     */
    private var selectedMachine: MachineWithPosition? = null

    /**
     * The click handlers match a tapped item against these fields, so the same instances are
     * reused for the whole life of the ViewModel.
     */
    private val loginViewModel = AdvancedTextItem(this)
    private val vehicleInfoViewModel = AdvancedCell(this)
    private val sendJournalViewModel = AdvancedTextItem(this)
    private val reportViewModel = AdvancedTextItem(this)
    private val deviceViewModel = AdvancedTextItem(this)
    /**
     * Date passed to the trip-journal screen; it starts as the creation time and is replaced by
     * setLastUpdated.
     */
    private var lastUpdated = Date()

    // ******************************************************************************************
    // ItemClickListener
    // ******************************************************************************************

    override fun onRefresh() {
    }

    /**
     * Each branch sends its event only when the data it needs is present. The journal and report
     * rows need selectedMachine, and the device row also needs the machine's device; otherwise the
     * tap does nothing.
     */
    override fun onItemClick(viewModel: AdvancedTextItem) {
        if (viewModel == loginViewModel) {
            viewModelScope.launch {
                eventChannel.send(CarStatusEvent.ShowDefaultActionEvent)
            }
        } else if (viewModel == sendJournalViewModel) {
            selectedMachine?.let { machine ->
                val controlMode = ControlMode.machineMode.apply { this.machine = machine }
                viewModelScope.launch {
                    eventChannel.send(CarStatusEvent.ShowSendTripJournalViewEvent(TripJournalInputDataContainer(controlMode, lastUpdated)))
                }
            }
        } else if (viewModel == reportViewModel) {
            selectedMachine?.let { machine ->
                viewModelScope.launch {
                    eventChannel.send(CarStatusEvent.ShowReportMenuViewEvent(ReportMenuInputDataContainer(machine)))
                }
            }
        } else if (viewModel == deviceViewModel) {
            selectedMachine?.device?.let { device ->
                viewModelScope.launch {
                    eventChannel.send(CarStatusEvent.ShowDeviceDetailsViewEvent(DeviceDetailsInputDataContainer(device.deviceId)))
                }
            }
        }
    }

    /**
     * Sends the same default action as the login row.
     */
    override fun loadExpenses() {
        viewModelScope.launch {
            eventChannel.send(CarStatusEvent.ShowDefaultActionEvent)
        }
    }

    // ******************************************************************************************
    // CellClickListener
    // ******************************************************************************************

    override fun onCellClicked(viewModel: AdvancedCell) {
        if (viewModel == vehicleInfoViewModel) {
            selectedMachine?.let { machine ->
                viewModelScope.launch {
                    eventChannel.send(CarStatusEvent.ShowEditVehicleInfoViewEvent(EditVehicleInfoInputDataContainer(null, machine, true, false)))
                }
            }
        }
    }


    override fun onCleared() {
        super.onCleared()

         machineLoadSubscription?.dispose()
        vehicleLoadSubscription?.dispose()
    }

    fun prepareScreen() {

        optionChecked.value = normalize("my_car")
        dialogVisible.value = true
        // configureItems runs before resetState, so titles, icons and flags are set before any
        // load result reaches refreshUi.
        configureItems()
        resetState()
    }

    /**
     * Only a switch found in the current switchItems by identity and carrying a LeasingCompany
     * payload is handled. Switching on a company without login asks for the login screen, and
     * switching off a logged-in one asks for confirmation. Other cases, such as switching on a
     * company already logged in, send nothing. Both confirmation actions call refreshUi, which
     * rebuilds the switches from partnerRepository, so a declined logout shows the repository's
     * state again.
     */
    override fun onCheckedChanged(viewModel: TableSwitchItem, isOn: Boolean) {
        for (item in switchItems) {
            if (viewModel === item) {
                val companyType = viewModel.payload as? LeasingCompany ?: continue
                if (isOn) {
                    if (!partnerRepository.isLoginEnabled(companyType)) {
                        viewModelScope.launch {
                            eventChannel.send(CarStatusEvent.ShowPartnerLoginViewEvent(companyType))
                        }
                    }
                } else {
                    if (partnerRepository.isLoginEnabled(companyType)) {
                        viewModelScope.launch {
                            eventChannel.send(CarStatusEvent.ShowPartnerLogoutConfirmationMessage(companyType,
                                yesAction = { company ->
                                    partnerRepository.selectCompany(company)
                                    refreshUi()
                                },
                                noAction = {
                                    refreshUi()
                                }
                            ))
                        }
                    }
                }

                // Stops after the matching switch, so at most one switch is handled per call.
                return
            }
        }

    }

    fun setLastUpdated(inputDataContainer: CarStatusInputDataContainer?) {
        // A null container and a null monthDate both fall back to the current time.
        lastUpdated = inputDataContainer?.monthDate ?: Date()
    }

    fun cancelPendingWork() {
        // resetState disposes both loads and then starts a new one, so this restarts loading
        // rather than only stopping it.
        resetState()
    }

    // Private

    private fun subscribeVehicle() {

        vehicleLoadSubscription?.dispose()

        vehicleLoadSubscription = activeVehicleRepository.getTripSummary()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { profile ->
                    profile.machine.let {
                        // A summary without a machine clears the selection through
                        // applyMachine(null). Otherwise the full machine is fetched by id, and the
                        // rows update only when that second request succeeds.
                        if (it != null)
                            loadMachine(it.machineId)
                        else applyMachine(null)
                    }
                },
                { error ->
                    showError(error)
                }
            )
    }

    /**
     * Builds a new row list on each call. With a machine, the list holds the vehicle info,
     * journal, report and device rows, then any partner switches. Without one it holds only the
     * login row, and optionItems is set to null.
     */
    private fun refreshUi() {
        val refreshedItems = ArrayList<ListItemModel>()
        val machine = selectedMachine
        if (machine != null) {
            // Action button title
            val vehicleName = machine.registrationNumber ?: machine.nameSummary
            optionItems.value = String.format(normalize("vehicle_login_log_out_as_driver_button_title"), vehicleName)

            // Vehicle info cell
            val detailsText = machine.detailLine
            // Uses detailLine unless it is empty, then description, then an empty string.
            vehicleInfoViewModel.badgeText = detailsText.ifEmpty { machine.description ?: "" }
            val segmentsList = ArrayList<TagItem>()

            // A registration tag is added only when the registration is non-empty, so segments can
            // be an empty list.
            if (!machine.registrationNumber.isNullOrEmpty()) {
                segmentsList.add(TagItem(machine.registrationNumber.orEmpty(), R.color.primary_tag_text_color, R.color.primary_tag_background_color))
            }
            vehicleInfoViewModel.segments = segmentsList
            // Image
            vehicleInfoViewModel.imageResId = R.drawable.vehicle_type_placeholder_car
            vehicleInfoViewModel.imageModel = MachineImageLoadingModel(machine, 200)
            vehicleInfoViewModel.transition = RemoteFadeTransitionFactory()
            // Device item
            val connectionStatus = machine.connectionStatus()
            deviceViewModel.valueText = connectionStatus.getDeviceStatusText()
            deviceViewModel.valueColorResId = connectionStatus.getDeviceStatusColor()
            // A device that is not installed gives a row with no disclosure that cannot be tapped.
            // Any other status makes the row tappable, and onItemClick still needs a non-null
            // device to send an event.
            if (connectionStatus == DeviceErrorCode.deviceNotInstalled) {
                deviceViewModel.showDisclosure = false
                deviceViewModel.clickable = false
            } else {
                deviceViewModel.showDisclosure = true
                deviceViewModel.clickable = true
            }

            refreshedItems.addAll(listOf(vehicleInfoViewModel, sendJournalViewModel, reportViewModel, deviceViewModel))

            // Replaced on each refresh, so onCheckedChanged only matches switches from the latest
            // list and ignores older instances.
            switchItems = ArrayList()

            // Partner items
            if (partnerRepository.hasMultipleCompanies()) {
                // Partner switches appear only when there are several companies and the machine is
                // a car-benefit type or of unknown type. There is one switch per company type,
                // disabled when the company is unavailable and checked when its login is enabled.
                if (machine.isCarBenefitType() || (machine.type == CarUsageType.unknown)) {


                    for (companyType in partnerRepository.getCompanyTypes()) {
                        val item = TableSwitchItem(this).apply {
                            title = partnerRepository.getSearchHint(companyType)
                            enabled = partnerRepository.isCompanyAvailable(companyType)
                            checked = partnerRepository.isLoginEnabled(companyType)
                            payload = companyType
                        }
                        switchItems.add(item)
                    }
                }
            }

            refreshedItems.addAll(switchItems)
        } else {
            refreshedItems.add(loginViewModel)
            optionItems.value =null
        }
        errorEvents.value = refreshedItems
    }

    private fun resetState() {
        // Disposing both loads before subscribing again stops a machine response from an earlier
        // summary from overwriting the new selection.
        vehicleLoadSubscription?.dispose()
        machineLoadSubscription?.dispose()

        // Marks loading; applyMachine and showError set it back to false.
        onStart.value = true
        subscribeVehicle()
    }

    private fun loadMachine(machineId: Int) {
        machineLoadSubscription?.dispose()


        machineLoadSubscription = machineRepository
            .getMachine(machineId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { machine ->
                    applyMachine(machine)
                },
                { error ->
                    showError(error)
                }
            )
    }

    /**
     * Ends loading, stores the machine (null included) and rebuilds the rows from it.
     */
    private fun applyMachine(machine: MachineWithPosition?) {
        onStart.value = false
        selectedMachine = machine
        refreshUi()
    }

    private fun showError(e: Throwable) {
        onStart.value = false
        // The error goes out on emptyVisible; selectedMachine and the current rows are left
        // unchanged.
        emptyVisible.value = e
    }

    /**
     * Sets only fixed titles, icons and flags; values that depend on the machine are set in
     * refreshUi.
     */
    private fun configureItems() {
        loginViewModel.titleText = normalize("vehicle_login_log_in_as_driver")
        loginViewModel.showDisclosure = true
        loginViewModel.clickable = true
        vehicleInfoViewModel.titleText = normalize("my_car_logged_into_vehicle")
        vehicleInfoViewModel.clickable = true
        vehicleInfoViewModel.showDisclosure = true
        sendJournalViewModel.titleText = normalize("send_trip_journal_to_me")
        sendJournalViewModel.iconResId = R.drawable.setting_icon_send
        sendJournalViewModel.showDisclosure = true
        sendJournalViewModel.clickable = true
        reportViewModel.titleText = normalize("report") + "..."
        reportViewModel.iconResId = R.drawable.setting_icon_report
        reportViewModel.showDisclosure = true
        reportViewModel.clickable = true
        deviceViewModel.titleText = normalize("device")
        deviceViewModel.iconResId = R.drawable.setting_icon_device
        deviceViewModel.showDisclosure = true
        deviceViewModel.clickable = true
    }

    fun onRefresh2() {
        refreshUi()
    }

    /**
     * Refreshes with the current selection first, then reloads; the rows update again when the
     * load delivers a machine or fails.
     */
    fun onLoginAsDriver() {
        refreshUi()
        resetState()
        viewModelScope.launch {
            eventChannel.send(CarStatusEvent.LoginAsDriverEvent)
        }
    }

    fun onLogoutAsDriver() {
        // Clears the selection locally, so the login row shows at once without waiting for a
        // request.
        selectedMachine = null
        refreshUi()
        viewModelScope.launch {
            eventChannel.send(CarStatusEvent.LogoutAsDriverEvent)
        }
    }

    fun onMelreFen(device: Device) {
        // Reloads the vehicle and sends the moved notification; the load and the event send run
        // independently of each other.
        resetState()
        viewModelScope.launch {
            eventChannel.send(CarStatusEvent.SendDeviceMovedNotification(device))
        }
    }

    fun onReplaceDevice(newDevice: Device) {
        // Same as onMelreFen, but sends the replaced notification with the new device.
        resetState()
        viewModelScope.launch {
            eventChannel.send(CarStatusEvent.SendDeviceReplacedNotification(newDevice))
        }
    }
}
