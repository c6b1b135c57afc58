/*
 * Drives a settings table for alert notifications: loads the user's settings, turns them into
 * header, text and switch rows, and saves the edited state back. `load` fills the fixed row texts
 * and starts `getTripSettings` on an IO thread, and `onSettingsLoaded` then stores the result and
 * rebuilds the row list through `refreshItems`. Switch toggles change the loaded setting objects
 * in place. Clicks on the two text rows publish data for pickers, whose answers return through
 * `onMachineOptionSelected` and `onSelectedMachinesChanged`. `loadExpenses` submits the current
 * state, and both requests are tracked by disposables that `onCleared` releases.
 */
package app.notificationsettings

import api.error.ApiErrorCode
import app.access.UserAccess
import app.fleet2.AlertType
import app.fleet2.Machine
import app.fleet2.MachineSelection
import app.fleet2.NotificationChannel2
import app.i18n.normalize
import app.list.items.ListItemModel
import app.machines3.SelectedUnitHolder
import app.mapping.getNotificationLabel
import app.mapping.machineOptionDescription
import app.mapping.machineOptionTitle
import app.mapping.nameSummary
import app.mapping.notificationSettingText
import app.notifications.model.MachineNotificationSettings
import app.notifications.model.NotificationSetting
import app.notifications.model.NotificationTypeSetting
import app.table.details.AdvancedTextItem
import app.table.details.ItemClickListener
import app.trip.TripApi
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import org.koin.core.component.inject
import tabledetails.LineHeaderItem
import tabledetails2.TableDetailsViewModel
import tableswitch.TableSwitchItem
import tableswitch.ToggleListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NotificationSettingsViewModel : TableDetailsViewModel(), ToggleListener, ItemClickListener {

    /**
     * One-shot events for the screen, exposed through the getter methods near the end of the
     * class.
     */
    private val successEvent = SingleLiveEvent<Void?>()
    private val machineOptionsState = SingleLiveEvent<MachineNotificationOptionsDataContainer>()
    private val selectedMachinesState = SingleLiveEvent<NotificationSettingsMachinesDataContainer>()

    /**
     * These three rows are created once and reused on every refresh; `onItemClick` recognises them
     * by identity, so they must not be replaced with new instances.
     */
    private val optionTypeHeader = LineHeaderItem()
    private val selectOptionItem = AdvancedTextItem(this)
    private val selectedMachinesItem = AdvancedTextItem(this)

    /**
     * Working copy of the loaded settings; it starts empty until the first load succeeds, and the
     * save sends whatever it holds at that moment.
     */
    private var userSettings = MachineNotificationSettings()
    /**
     * Machines chosen for the selected-machines option, first taken from the loaded equipment and
     * later replaced by the picker result.
     */
    private var selectedMachines = emptyList<Machine>()
    /**
     * Holding each subscription lets a new request dispose the previous one of the same kind.
     */
    private var loadDisposable : Disposable? = null
    private var saveDisposable : Disposable? = null

    val settingsRepository : TripApi by inject()

    private val updateInteractor : UserAccess by inject()

    /**
     * Sections are listed in display order, so alarm rows follow this order rather than the order
     * the server returns; a type the server omits gets no row.
     */
    private val alarmGroups = listOf(
        NotificationSettingSection(
            normalize("notification_settings_vehicle_alarm"),
            listOf(
                AlertType.deviceCommunication,
                AlertType.devicePlugged,
                AlertType.deviceUnplugged,
                AlertType.lowVehicleBattery,
                AlertType.lowDeviceBattery
            )
        ),
        NotificationSettingSection(
            normalize("notification_settings_sensor_alarm"),
            listOf(
                AlertType.temperature1High,
                AlertType.temperature1Low,
                AlertType.temperature2High,
                AlertType.temperature2Low,
                AlertType.temperature3High,
                AlertType.temperature3Low,
                AlertType.temperature4High,
                AlertType.temperature4Low
            )
        )
    )

    /**
     * Delivery channels shown as switches under their own header, in this order.
     */
    private val deliveryTypeGroup = NotificationDeliverySettingSection(
        normalize("notification_settings_delivery_type"),
        listOf(
            NotificationChannel2.email,
            NotificationChannel2.push
        )
    )


    private fun postLoadError(error: Throwable) {
        emptyVisible.setValue(error)
    }

    /**
     * The loaded object becomes the working copy, so later toggles and option changes edit it
     * directly.
     */
    private fun onSettingsLoaded(data: MachineNotificationSettings) {
        userSettings = data
        selectedMachines = filterEnabledMachines(data.equipment)
        optionItems.setValue(normalize("apply"))
        refreshItems()
    }

    private fun handleSaveError(error: Throwable) {
        emptyVisible.setValue(error)
    }

    /**
     * A false result is turned into an ApiException with UNKNOWN_ERROR and sent through the same
     * `emptyVisible` path as a thrown error.
     */
    private fun onSaveResult(success: Boolean) {
        if (success) {
            successEvent.clearValue()
        } else {
            emptyVisible.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    private fun saveSettings(
        notifications: List<NotificationSetting>,
        notificationTypes: List<NotificationTypeSetting>,
        machineNotificationOption: MachineSelection,
        selectedMachinesList: List<Machine>
    ) {
        // Disposing any earlier save means that, if saves overlap, only the most recent request
        // reports its result.
        saveDisposable?.dispose()

        // Only machine ids are sent; for two machines with ids 7 and 9 the request carries [7, 9].
        val selectedMachineIds = selectedMachinesList.map { machine -> machine.machineId }

        // Work runs on the IO scheduler and the result arrives on the main thread; `loading` is
        // true from subscription until success, error or disposal.
        saveDisposable = settingsRepository.submitTrip(
            notificationSettings = notifications,
            notificationLog = notificationTypes,
            interpretation = machineNotificationOption,
            notifications = selectedMachineIds
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.setValue(true) }
            .doFinally { loading.setValue(false) }
            .subscribe(::onSaveResult, ::handleSaveError)
    }

    /**
     * Rebuilds the whole list on each call: option header, option row, an optional machines row,
     * the alarm sections, then the delivery section.
     */
    private fun refreshItems() {
        val items = mutableListOf<ListItemModel>()

        items.add(optionTypeHeader)
        items.add(selectOptionItem)

        // While no option is chosen, the row shows the prompt text and clears its value.
        if (userSettings.machineNotificationOption != MachineSelection.unspecified) {
            selectOptionItem.titleText = userSettings.machineNotificationOption.machineOptionTitle()
            selectOptionItem.valueText = userSettings.machineNotificationOption.machineOptionDescription()
        } else {
            selectOptionItem.titleText = normalize("notification_settings_select_option")
            selectOptionItem.valueText = null
        }

        // One flag controls both the arrow and clickability, so when it is false the option picker
        // cannot be opened.
        selectOptionItem.showDisclosure = userSettings.isMachineNotificationOptionEnabled
        selectOptionItem.clickable = userSettings.isMachineNotificationOptionEnabled

        // The machines row appears only for the selected-machines option; picking machines named A
        // and B shows "A, B".
        if (userSettings.machineNotificationOption == MachineSelection.selectedMachines) {
            items.add(selectedMachinesItem)
            if (selectedMachines.isNotEmpty()) {
                selectedMachinesItem.valueText =
                    selectedMachines.joinToString(", ") { machine -> machine.nameSummary }
            } else {
                selectedMachinesItem.valueText = normalize("notification_settings_no_vehicles_selected")
            }
        }

        items.addAll(buildAlarmItems(userSettings.notifications))
        items.addAll(buildDeliveryItems(userSettings.notificationTypes))

        // The finished row list is published through `errorEvents`.
        errorEvents.setValue(items)
    }

    /**
     * Offers three choices in a fixed order; each holder carries only its MachineSelection value.
     */
    private fun buildMachineOptionItems(): List<SelectedUnitHolder> {
        val driverVehicle = SelectedUnitHolder().apply {
            unit = MachineSelection.driverMachines
        }

        val allVehicles = SelectedUnitHolder().apply {
            unit = MachineSelection.organizationMachines
        }

        val selectedVehicles = SelectedUnitHolder().apply {
            unit = MachineSelection.selectedMachines
        }

        return listOf(driverVehicle, allVehicles, selectedVehicles)
    }

    /**
     * For each type in section order, every loaded setting with the same name becomes a switch, so
     * a name listed twice yields two rows. Example: if only temperature1High matches in the sensor
     * section, that section shows its header and one row, and the vehicle section is left out when
     * nothing matches.
     */
    private fun buildAlarmItems(notifications: List<NotificationSetting>): List<ListItemModel> {
        val items = mutableListOf<ListItemModel>()

        alarmGroups.forEach { group ->
            val groupItems = mutableListOf<ListItemModel>()
            group.notificationTypesList.forEach { notificationName ->
                notifications.forEach { notification ->
                    if (notificationName == notification.notificationName) {
                        val item = TableSwitchItem(this).apply {
                            title = notificationName.notificationSettingText
                            // A null `active` is shown as off.
                            checked = notification.active ?: false
                            payload = notification
                        }
                        groupItems.add(item)
                    }
                }
            }

            if (groupItems.isNotEmpty()) {
                val groupHeader = LineHeaderItem().apply {
                    text = group.title
                }

                items.add(groupHeader)
                items.addAll(groupItems)
            }
        }

        return items
    }

    private fun buildDeliveryItems(types: List<NotificationTypeSetting>): List<ListItemModel> {
        val items = mutableListOf<ListItemModel>()

        // The delivery header is always shown, even without matching settings
        val groupHeader = LineHeaderItem().apply {
            text = deliveryTypeGroup.title
        }
        items.add(groupHeader)

        // Matching works the same way as for alarms, by channel equality, and a channel absent
        // from the loaded types gets no switch.
        deliveryTypeGroup.notificationDeliveryTypesList.forEach { type ->
            types.forEach { setting ->
                if (type == setting.notificationType) {
                    val item = TableSwitchItem(this).apply {
                        title = type.getNotificationLabel()
                        checked = setting.active ?: false
                        payload = setting
                    }
                    items.add(item)
                }
            }
        }

        return items
    }

    fun onMachineOptionSelected(machineNotificationOptionItem : SelectedUnitHolder) {
        // The earlier machine list is kept when the option changes, so switching back shows it
        // again and a save still sends it.
        userSettings.machineNotificationOption = machineNotificationOptionItem.unit
        refreshItems()
    }

    fun onSelectedMachinesChanged(selectedMachinesList: List<Machine>) {
        selectedMachines = selectedMachinesList
        refreshItems()
    }

    private fun filterEnabledMachines(machines: List<Machine>): List<Machine> {
        // Only an explicit true counts, so a machine with a null `selected` value starts out
        // unselected.
        return machines.filter { machine -> machine.selected == true }
    }

    /**
     * Sets the fixed parts of the reused rows; `refreshItems` later overwrites the option row's
     * title and value and the machines row's value.
     */
    private fun initOptionTypeItems() {
        optionTypeHeader.text = normalize("notification_settings_option_type")
        optionTypeHeader.setShowDivider(true)

        selectOptionItem.titleText = normalize("notification_settings_select_option")
        selectedMachinesItem.titleText = normalize("notification_settings_selected_machines")
        selectedMachinesItem.valueText = normalize("notification_settings_no_vehicles_selected")
        selectedMachinesItem.maxLines = 5
        selectedMachinesItem.showDisclosure = true
        selectedMachinesItem.clickable = true
    }

    /**
     * Submits the working copy and the chosen machines as they stand, including any switches
     * toggled since loading.
     */
    override fun loadExpenses() {
        saveSettings(
            userSettings.notifications,
            userSettings.notificationTypes,
            userSettings.machineNotificationOption,
            selectedMachines
        )
    }

    private fun loadSettings() {
        // Disposing the earlier load keeps an older response from overwriting a newer one.
        loadDisposable?.dispose()

        loadDisposable = settingsRepository.getTripSettings()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onStart.setValue(true) }
            .doFinally { onStart.setValue(false) }
            .subscribe(::onSettingsLoaded, ::postLoadError)

    }

    /**
     * The row texts are set before the request starts, so the first refresh already has its titles
     * and header text.
     */
    fun load() {
        loadData.setValue(true)
        initOptionTypeItems()
        optionChecked.setValue(normalize("notification_settings"))
        loadSettings()
    }

    override fun onRefresh() {
        // unused
    }

    override fun onCheckedChanged(item: TableSwitchItem, isChecked: Boolean) {
        // The payload type decides which list is edited; matching is by name, so every loaded
        // entry with that name takes the new state. The list is not rebuilt, because the switch
        // already shows it.
        val notificationSettingItem = item.payload as? NotificationSetting
        if (notificationSettingItem != null) {
            userSettings.notifications.forEach { notificationSetting ->
                if (notificationSettingItem.notificationName == notificationSetting.notificationName) {
                    notificationSetting.active = isChecked
                }
            }
        }

        // A payload of the other type fails this cast and falls through, so one toggle changes at
        // most one of the two lists.
        val notificationTypeItem = item.payload as? NotificationTypeSetting
        if (notificationTypeItem != null) {
            userSettings.notificationTypes.forEach { typeSetting ->
                if (notificationTypeItem.notificationType == typeSetting.notificationType) {
                    typeSetting.active = isChecked
                }
            }
        }
    }

    override fun onItemClick(item: AdvancedTextItem) {
        // Identity checks tell the two reused rows apart; clicks on any other AdvancedTextItem
        // publish nothing.
        if (item === selectOptionItem) {
            machineOptionsState.setValue(
                MachineNotificationOptionsDataContainer(
                    notificationOptionItemsList = buildMachineOptionItems(),
                    notificationOptionType = userSettings.machineNotificationOption
                )
            )
        } else if (item === selectedMachinesItem) {
            // The picker gets every loaded machine plus the current choice, so it can mark which
            // ones are already selected.
            selectedMachinesState.setValue(
                NotificationSettingsMachinesDataContainer(
                    machinesList = userSettings.equipment,
                    selectedMachinesList = selectedMachines
                )
            )
        }
    }

    fun getSuccessEvent(): SingleLiveEvent<Void?> {
        return successEvent
    }

    fun getMachineOptions(): SingleLiveEvent<MachineNotificationOptionsDataContainer> {
        return machineOptionsState
    }

    fun getSelectedMachines(): SingleLiveEvent<NotificationSettingsMachinesDataContainer> {
        return selectedMachinesState
    }

    override fun onCleared() {
        super.onCleared()
        // Stops any load or save still running, so no result arrives after the view model is
        // cleared.
        loadDisposable?.dispose()
        saveDisposable?.dispose()
    }
}
