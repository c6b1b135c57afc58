/*
 * The screen must call setMachineId before start or refresh, since without an id loading does
 * nothing. Each load replaces the previous request, caches the machine for the accident report,
 * and posts the fixed rows plus one row per chosen property that has a value to errorEvents. A
 * load error goes to emptyVisible. Button presses and quick actions become single-shot events that
 * the fragment observes.
 */
package app.myfleet

import accident.report.ReportAccidentInputDataContainer
import androidx.lifecycle.MutableLiveData
import app.fleet.repository.FleetRepository
import app.fleet2.MenuItem2
import app.format.DistanceFormatter
import app.i18n.formatDate
import app.i18n.normalize
import app.list.items.ListItemModel
import app.machines3.MachineControlItem
import app.machines3.MachineProperty
import app.machines3.TripAssignmentList
import app.machines3.VehicleControlAction
import app.machines3.VehicleControlOverviewItem2
import app.machines3.toLabel
import app.mapping.getServiceStatusTagText
import app.mapping.getStatusTagText
import app.mapping.nameSummary
import app.mapping.operationalStatusText
import app.photo.ImagePicker
import app.push.token.SettingsStorage
import app.util.SingleLiveEvent
import io.reactivex.disposables.Disposable
import machines.FleetMachine
import org.koin.core.component.inject
import tabledetails2.TableDetailsViewModel
import ui.details.DetailsItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The my-fleet machine details screen (MyFleetMachineDetailsFragment): the machine named by the
 * screen's input, loaded through Fleet's vehicle detail, shown as read-only rows followed by the
 * properties chosen in the details filter, and its quick actions (the accident report).
 */
class VehicleInfoViewModel : TableDetailsViewModel() {

    private val fleetRepository: FleetRepository by inject()
    private val settings: SettingsStorage by inject()

    /**
     * Null makes loadExpenses return before any request.
     */
    private var machineId: Int? = null
    private var imagePicker: ImagePicker? = null
    /**
     * The last loaded machine, handed to the accident report; null until a load succeeds.
     */
    private var machine: FleetMachine? = null
    private var loadDisposable: Disposable? = null

    val machineUpdatedEvent = SingleLiveEvent<FleetMachine>()
    val imagePickEvent = SingleLiveEvent<TripAssignmentList?>()
    val closeEvent = SingleLiveEvent<Void>()
    val reloadEvent = SingleLiveEvent<Void>()
    val navigationEvent = SingleLiveEvent<ReportAccidentInputDataContainer>()
    val loadingState = MutableLiveData<Boolean>()
    val missingFieldState = MutableLiveData<Boolean>()
    val openWebsiteEvent = SingleLiveEvent<String>()

    fun setMachineId(input: MyFleetMachineDetailsInputDataContainer?) {
        machineId = input?.machineId
    }

    fun setImagePickerManager(picker: ImagePicker) {
        imagePicker = picker
    }

    fun start() = loadExpenses()

    fun refresh() = loadExpenses()

    /** The filter button: the screen opens the details filter. */
    fun closeScreen() = closeEvent.call()

    /** The menu button: the screen offers the quick actions. */
    fun reloadScreen() = reloadEvent.call()

    fun onQuickActionClicked(action: VehicleControlOverviewItem2) {
        if (action.type == VehicleControlAction.reportAccident) {
            // The machine is null if no load has finished yet; every other action type is ignored.
            navigationEvent.value = ReportAccidentInputDataContainer(machine, MenuItem2.valraLio)
        }
    }

    override fun onRefresh() = loadExpenses()

    /**
     * Example: with the registration number and comment chosen and a machine that has a
     * registration but no comment, the list holds the five fixed rows plus one registration row,
     * and missingFieldState is true because a property was chosen.
     */
    override fun loadExpenses() {
        val id = machineId ?: return
        loading.value = true
        loadDisposable?.dispose()
        loadDisposable = fleetRepository.getVehicleDetail(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { loaded ->
                    loading.value = false
                    machine = loaded
                    // Read on every load, so filter changes show on the next refresh.
                    val chosen = chosenProperties()
                    // Fixed rows stay even without a value (their value is null), while a chosen
                    // property whose value is null is dropped; an empty string still gives a row,
                    // with a null value.
                    errorEvents.value = rows(loaded) + chosen.mapNotNull { property ->
                        propertyValue(loaded, property)?.let { row(property.toLabel(), it) }
                    }
                    loadingState.value = true
                    missingFieldState.value = chosen.isNotEmpty()
                },
                { error ->
                    loading.value = false
                    emptyVisible.value = error
                }
            )
    }

    /** The rows of the fleet card (FleetMachineBinder), under the machine's name. */
    private fun rows(machine: FleetMachine): List<ListItemModel> = listOf(
        row("vehicle", machine.nameSummary()),
        row("last_communication", machine.device?.lastCommunication?.formatDate("dd/MM/yyyy, HH:mm")),
        row("organisation", machine.company?.name),
        row("machine_odometer", DistanceFormatter.formatKilometers(machine.odometer)),
        row("driver", machine.driverName)
    )

    /** The vehicle properties chosen in the details filter (MyFleetMachineDetailsFilterFragment), in its order. */
    private fun chosenProperties(): List<MachineProperty> = settings.getSettingsGroups()
        .flatMap { it.items.orEmpty() }
        .filterIsInstance<MachineControlItem>()
        .filter { it.isEnabled }
        .map { it.type }

    /** The machine's value of a chosen property; null for a property the fleet machine doesn't carry. */
    private fun propertyValue(machine: FleetMachine, property: MachineProperty): String? = when (property) {
        MachineProperty.registrationNumber -> machine.registrationNumber
        MachineProperty.machineDescription -> machine.description
        MachineProperty.manufacturer -> machine.manufacturer
        MachineProperty.model -> machine.model
        MachineProperty.year -> machine.productionYear
        MachineProperty.odometer -> DistanceFormatter.formatKilometers(machine.odometer)
        // Plain toString of the number, unlike the formatted odometer.
        MachineProperty.engineHours -> machine.engineHours?.toString()
        MachineProperty.productionHours -> machine.productionHours?.toString()
        MachineProperty.fuelLevel -> machine.fuelLevelFormatted
        MachineProperty.vehicleType -> machine.vehicleTypeFormatted
        MachineProperty.vin -> machine.vehicleIdentificationNumber
        // Falls back to the company name when the machine has no organization.
        MachineProperty.organisation -> machine.organization ?: machine.company?.name
        MachineProperty.driver -> machine.driverName
        MachineProperty.comment -> machine.comment
        MachineProperty.deviceName -> machine.device?.name
        MachineProperty.deviceSerialNumber -> machine.device?.serialNumber
        MachineProperty.deviceStatus -> machine.device?.operationalStatus?.operationalStatusText
        MachineProperty.machineSerialNumber -> machine.serialNumber
        MachineProperty.lastOdometerCalibrationDate -> machine.lastOdometerCalibrationDate?.formatDate("dd/MM/yyyy")
        MachineProperty.serviceStatus -> machine.serviceStatus?.getServiceStatusTagText()
        MachineProperty.inspectionStatus -> machine.inspectionStatus?.getStatusTagText()
        else -> null
    }

    /**
     * The title is a key localized here; null or empty text becomes a null value.
     */
    private fun row(title: String, text: String?): ListItemModel = DetailsItem(null).apply {
        this.title = title.normalize()
        value = if (text.isNullOrEmpty()) null else text
        readOnly = true
    }

    override fun onCleared() {
        super.onCleared()
        // Drops the pending detail request so its callbacks do not run after clearing.
        loadDisposable?.dispose()
    }
}
