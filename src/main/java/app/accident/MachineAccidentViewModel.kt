/*
 * Runs the machine accident details screen from the input set by restoreState, which must come
 * before startAccidentReport because that reads machine, accidentId and mode. startAccidentReport
 * fills the fixed rows, then AccidentsLoader's callback sets the vehicle state, the map marker and
 * the rows of the other accidents. showRows then publishes every row through errorEvents. Taps and
 * changes come back through the listener overrides and leave as SingleLiveEvents that the screen
 * observes. resolve and skip send the current vehicleState to AccidentResolver. onCleared releases
 * the subscriptions that loader and resolver hold.
 */
package app.accident

import accident.AccidentResolver
import accident.AccidentsLoader
import accident.AccidentsSorter
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import app.booking2.MachineMaintenance
import app.fleet.repository.FleetRepository
import app.fleet2.AlertResolution
import app.fleet2.Machine
import app.fleet2.OperationalState2
import app.fleet2.ServiceType
import app.i18n.normalize
import app.inspection.ServiceBookInput
import app.list.items.ListItemModel
import app.machines3.ParcelableImageItem
import app.machines3.TripAssignmentList
import app.mapping.nameSummary
import app.mapping.toMachineAccidentMarker
import app.photo.ImagePicker
import app.repository.MachineApi
import app.util.SingleLiveEvent
import app.vehicle.api.VehicleApi
import com.google.android.gms.maps.model.LatLng
import com.tortevio.vallevel.R
import tablemap.TableMapCell
import tablemap.TableMapListener
import gallery.GalleryCallback
import gallery.GalleryController
import org.koin.core.component.inject
import selectlocation.SelectLocationInputDataContainer
import tabledetails2.TableDetailsViewModel
import ui.details.DetailsItem
import ui.details.DetailsItemListener

/**
 * A reported machine accident (a fleet to-do): the vehicle, where it happened, the vehicle's state,
 * photos and the machine's other accidents. In resolve mode the user books a service or skips; either
 * way the accident is resolved (AccidentResolver) and the screen hands back its id.
 */
class MachineAccidentViewModel : TableDetailsViewModel(), DetailsItemListener, GalleryCallback, TableMapListener {

    private val vehicleApi: VehicleApi by inject()
    private val machineApi: MachineApi by inject()
    private val fleetRepository: FleetRepository by inject()
    /**
     * Created on first use, after the injected APIs. Both hold subscriptions that onCleared
     * disposes.
     */
    private val loader by lazy { AccidentsLoader(vehicleApi) }
    private val resolver by lazy { AccidentResolver(machineApi, fleetRepository) }

    val detailsEvent = SingleLiveEvent<SelectLocationInputDataContainer>()
    val photoSelectionEvent = SingleLiveEvent<TripAssignmentList>()
    val resolveEnabled = MutableLiveData<Boolean>()
    val resolveInProgress = MutableLiveData<Boolean>()
    val skipInProgress = MutableLiveData<Boolean>()
    val editRequestEvent = SingleLiveEvent<MachineAccidentDetailsInputDataContainer>()
    val vehicleStateEvent = SingleLiveEvent<OperationalState2>()
    val unplannedEvent = SingleLiveEvent<ServiceBookInput>()
    val navigationEvent = SingleLiveEvent<MachineAccidentDetailsOutput>()

    /**
     * These defaults hold until restoreState. vehicleState stays operationalDamage unless the
     * loaded accident or the user's pick replaces it.
     */
    private var machine = Machine()
    private var accidentId = -1
    private var mode = AccidentDetailsMode.view
    private var vehicleState = OperationalState2.operationalDamage

    /**
     * These rows are fields so that showRows can add the same objects again and onDetailsItemClick
     * can tell the state row apart by identity.
     */
    private val vehicleItem = DetailsItem(this)
    private val mapItem = TableMapCell(this)
    private val stateItem = DetailsItem(this)
    private val photosItem = GalleryController(this)
    private var otherAccidents = listOf<DetailsItem>()

    /**
     * A null input falls back to an empty Machine, accident id -1 and view mode.
     */
    fun restoreState(input: MachineAccidentDetailsInputDataContainer?) {
        machine = input?.machine ?: Machine()
        accidentId = input?.ticketId ?: -1
        mode = input?.actionType ?: AccidentDetailsMode.view
    }

    /**
     * The gallery lets the user add and remove photos in every mode.
     */
    fun setImagePicker(picker: ImagePicker) {
        photosItem.setPhotoPicker(picker)
        photosItem.setEditable(true)
        photosItem.setRemovable(true)
        photosItem.setTitle(normalize("photos"))
    }

    /**
     * Loads the accident and the machine's accidents together; the rows show once both answered.
     */
    fun startAccidentReport() {
        optionChecked.value = normalize("machine_accident")
        // Only resolve mode enables the resolve button and lets the state row open the picker.
        resolveEnabled.value = mode == AccidentDetailsMode.resolve
        vehicleItem.title = normalize("vehicle")
        vehicleItem.value = machine.nameSummary()
        vehicleItem.clickable = false
        stateItem.title = normalize("machine_accident_select_operational_state_message")
        stateItem.disclosureVisible = mode == AccidentDetailsMode.resolve
        stateItem.clickable = mode == AccidentDetailsMode.resolve
        onStart.value = true
        loader.loadAccidents(machine.machineId, accidentId) { accident, accidents, error ->
            onStart.value = false
            if (error != null) emptyVisible.value = error
            // A loaded state replaces the current one only when the accident carries it.
            accident?.vehicleOperationalState?.let { vehicleState = it }
            // The marker needs both coordinates. Otherwise mapItem becomes null and showRows
            // leaves the map row out.
            mapItem.mapItem = accident?.takeIf { it.latitude != null && it.longitude != null }?.toMachineAccidentMarker()
            // The open accident is dropped by id and a null list counts as empty. For example,
            // with accidentId 7 and ids [7, 3, 5], rows for 3 and 5 remain in AccidentsSorter's
            // order, titled with the translated word and the id, and each row keeps its id as
            // payload.
            otherAccidents = AccidentsSorter().sortAccidents(accidents.orEmpty().filter { it.id != accidentId }).map { other ->
                DetailsItem(this).apply {
                    title = normalize("machine_accident") + " " + other.id
                    value = other.status?.name
                    payload = other.id
                    disclosureVisible = true
                }
            }
            showRows()
        }
    }

    private fun showRows() {
        // Only damage shows the "no" text. Both operational and operationalDamage show "yes".
        stateItem.value = normalize(if (vehicleState == OperationalState2.damage) "alert_dialog_no" else "alert_dialog_yes")
        // The row order is vehicle, map (if any), state, photos, then the other accidents.
        val rows = mutableListOf<ListItemModel>(vehicleItem)
        if (mapItem.mapItem != null) rows += mapItem
        rows += listOf(stateItem, photosItem)
        rows += otherAccidents
        errorEvents.value = rows
    }

    /** Book a service for the damaged machine; the booking screen's report then resolves the accident. */
    fun reportUnplanned() {
        val vehicle = MachineMaintenance().apply {
            machineId = machine.machineId
            description = machine.description
            registrationNumber = machine.registrationNumber
        }
        unplannedEvent.value = ServiceBookInput(vehicle, null, ServiceType.unplanned)
    }

    fun resolve() = resolveWith(AlertResolution.resolve, resolveInProgress)

    fun skip() = resolveWith(AlertResolution.skip, skipInProgress)

    /**
     * Each button has its own progress flag. On success the screen gets the accident id through
     * navigationEvent. On error the error goes to emptyVisible and the screen stays open.
     */
    private fun resolveWith(resolution: AlertResolution, progress: MutableLiveData<Boolean>) {
        progress.value = true
        resolver.resolveAccident(machine.machineId, vehicleState, accidentId, resolution) { _, _, error ->
            progress.value = false
            if (error != null) {
                emptyVisible.value = error
            } else {
                navigationEvent.value = MachineAccidentDetailsOutput(accidentId)
            }
        }
    }

    /**
     * Rebuilds the rows so the state row's yes/no text follows the new state.
     */
    fun onVehicleStateChanged(state: OperationalState2) {
        vehicleState = state
        showRows()
    }

    /**
     * The new photo is appended after the existing ones, with the thumbnail as icon and the full
     * bitmap as mapIcon.
     */
    fun addPhotoBitmaps(portfolio: Bitmap?, thumbnail: Bitmap?) {
        val photo = ParcelableImageItem().apply {
            icon = thumbnail
            mapIcon = portfolio
        }
        photosItem.setFiles(photosItem.getFiles() + photo)
    }

    /**
     * Any row other than the state row must carry an Int payload, or the tap is ignored. Another
     * accident always opens in view mode, whatever this screen's mode is.
     */
    override fun onDetailsItemClick(listItem: DetailsItem) {
        if (listItem === stateItem) {
            vehicleStateEvent.value = vehicleState
        } else {
            val otherId = listItem.payload as? Int ?: return
            editRequestEvent.value = MachineAccidentDetailsInputDataContainer(machine, otherId, AccidentDetailsMode.view)
        }
    }

    /**
     * With no marker the tap does nothing. Otherwise the location screen opens at the marker with
     * the accident icon and title.
     */
    override fun onCellClick(cell: TableMapCell) {
        val marker = mapItem.mapItem ?: return
        detailsEvent.value = SelectLocationInputDataContainer(null, LatLng(marker.latitude, marker.longitude),
            R.drawable.icon_map_machine_accident, marker.title, false)
    }

    /**
     * Opens the viewer on every photo, with the tapped one selected.
     */
    override fun onFileOpened(controller: GalleryController, file: ParcelableImageItem, files: List<ParcelableImageItem>) {
        photoSelectionEvent.value = TripAssignmentList().apply {
            items = files
            selectedItem = file
        }
    }

    /**
     * Keeps the gallery's own list after it adds or removes a photo.
     */
    override fun onFilesChanged(controller: GalleryController, files: List<ParcelableImageItem>) {
        photosItem.setFiles(files)
    }

    /**
     * Loading happens only in startAccidentReport, so these hooks do nothing.
     */
    override fun loadExpenses() = Unit

    override fun onRefresh() = Unit

    override fun onCleared() {
        super.onCleared()
        loader.disposeSubscriptions()
        resolver.disposeSubscriptions()
    }
}
