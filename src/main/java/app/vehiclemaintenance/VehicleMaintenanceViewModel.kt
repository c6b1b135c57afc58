/*
 * Builds a read-only details table for one vehicle's service booking. The caller sets vehicleId
 * and then calls loadDetails, which titles and orders the rows, publishes them and fetches the
 * booking from VehicleApi on an io thread. The result arrives on the main thread and is stored in
 * vehicleMaintenance. refreshUi then writes each row's value and colour, and uiState is set.
 * Failures are handed to emptyVisible. The emit methods turn the current vehicleId or booking into
 * one-shot events for the screen.
 */
package app.vehiclemaintenance

import androidx.lifecycle.MutableLiveData
import app.booking2.ServiceBooking
import app.format.DistanceFormatter
import app.format.NumberParser
import app.i18n.formatDate
import app.i18n.normalize
import app.inspection.ServiceBookInput
import app.inspection.ServiceReportInput
import app.mapping.ReportMode
import app.mapping.isDatePast
import app.mapping.resolveStatus
import app.booking2.BookingPeriod
import app.mapping.formattedValue
import app.mapping.maintenanceStatusColor
import app.mapping.maintenanceStatusText
import app.mapping.nameSummary
import app.mapping.roundedTotal
import app.separator.TableSeparatorAdapter
import app.util.SingleLiveEvent
import app.vehicle.api.VehicleApi
import com.tortevio.vallevel.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.inject
import tabledetails2.TableDetailsViewModel
import ui.details.DetailsItem

class VehicleMaintenanceViewModel : TableDetailsViewModel() {
    /**
     * Injected through Koin and resolved lazily on first access, which here is the first
     * loadMaintenance call.
     */
    private val repository: VehicleApi by inject()

    /**
     * Set from resolveStatus of each loaded booking, only after the rows have been refreshed with
     * it.
     */
    val uiState = MutableLiveData<ReportMode>()

    /**
     * Must be set before loadDetails; while it is null no request starts and emitDetails and
     * emitVehicleId do nothing.
     */
    var vehicleId: Int? = null

    val vehicleIdEvents: SingleLiveEvent<Int> = SingleLiveEvent()

    val editDialog: SingleLiveEvent<ServiceBookInput> = SingleLiveEvent()

    val detailsEvents: SingleLiveEvent<ServiceReportInput> = SingleLiveEvent()

    /**
     * Rows and separators are created once and reused. refreshUi changes their value and
     * editableColor in place, so the list published by configureFields keeps showing these same
     * objects across reloads.
     */
    private val vehicleField = DetailsItem(null)
    private val vehicleTypeField = DetailsItem(null)
    private val organisationField = DetailsItem(null)
    private val odometerField = DetailsItem(null)
    private val separator1 = TableSeparatorAdapter()
    private val lastServiceDateField = DetailsItem(null)
    private val distanceSinceServiceField = DetailsItem(null)
    private val separator2 = TableSeparatorAdapter()
    private val nextServiceDateField = DetailsItem(null)
    private val daysToNextServiceField = DetailsItem(null)
    private val separator3 = TableSeparatorAdapter()
    private val nextServiceOrdemeterField = DetailsItem(null)
    private val distanceToNextServiceField = DetailsItem(null)
    private val separator4 = TableSeparatorAdapter()
    private val statusField = DetailsItem(null)
    private val bookingDateField = DetailsItem(null)

    /**
     * The last booking loaded successfully; it is null until then, so an early emitEditDialog
     * sends a null vehicle.
     */
    private var vehicleMaintenance: ServiceBooking? = null

    /**
     * The subscription of the fetch in flight; it is disposed before a new fetch and in onCleared.
     */
    private var disposable: Disposable? = null

    /**
     * Titles come from normalize on fixed keys. useHint is set only on the date and distance rows,
     * not on the vehicle, type, organisation, odometer or status rows.
     */
    private fun configureFields() {
        with(vehicleField) {
            title = "vehicle".normalize()
            readOnly = true
        }
        with(vehicleTypeField) {
            title = "machine_vehicle_type".normalize()
            readOnly = true
        }
        with(organisationField) {
            title = "organisation".normalize()
            readOnly = true
        }
        with(odometerField) {
            title = "machine_odometer".normalize()
            readOnly = true
        }
        with(lastServiceDateField) {
            title = "maintenance_last_service_date".normalize()
            readOnly = true
            useHint = true
        }
        with(distanceSinceServiceField) {
            title = "maintenance_distance_since_last_service".normalize()
            readOnly = true
            useHint = true
        }
        with(nextServiceDateField) {
            title = "maintenance_next_service_date".normalize()
            readOnly = true
            useHint = true
        }
        with(daysToNextServiceField) {
            title = "maintenance_days_to_next_service".normalize()
            readOnly = true
            useHint = true
        }
        with(nextServiceOrdemeterField) {
            title = "next_service_odometer".normalize()
            readOnly = true
            useHint = true
        }
        with(distanceToNextServiceField) {
            title = "maintenance_distance_to_next_service".normalize()
            readOnly = true
            useHint = true
        }
        with(statusField) {
            title = "status".normalize()
            readOnly = true
        }
        with(bookingDateField) {
            title = "maintenance_booking_date".normalize()
            readOnly = true
            useHint = true
        }
        // The list order is the display order, with a separator after the odometer,
        // distance-since-service, days-to-next and distance-to-next rows.
        errorEvents.value = listOf(
            vehicleField,
            vehicleTypeField,
            organisationField,
            odometerField,
            separator1,
            lastServiceDateField,
            distanceSinceServiceField,
            separator2,
            nextServiceDateField,
            daysToNextServiceField,
            separator3,
            nextServiceOrdemeterField,
            distanceToNextServiceField,
            separator4,
            statusField,
            bookingDateField
        )
    }

    private fun loadMaintenance(vehicleId: Int) {
        // Dropping the previous subscription means only the latest request can reach
        // onServiceLoaded, so an older slow response cannot overwrite newer rows.
        disposable?.dispose()
        disposable = repository.getVehicleDetails(vehicleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onStart.value = true }
                .doFinally { onStart.value = false }
                .subscribe(::onServiceLoaded, ::postError)
    }

    private fun postError(error: Throwable) {
        // The Throwable itself becomes the value of emptyVisible; the rows keep whatever they
        // showed before.
        emptyVisible.value = error
    }

    private fun onServiceLoaded(vehicle: ServiceBooking) {
        // The booking must be stored before refreshUi, because refreshUi reads the field rather
        // than a parameter.
        vehicleMaintenance = vehicle
        refreshUi()
        uiState.value = vehicle.resolveStatus()
    }

    private fun refreshUi() {
        // When no booking is stored yet, no row changes and only refreshing is cleared.
        vehicleMaintenance?.let { response ->
            with(vehicleField) {
                value = response.vehicle?.nameSummary
            }
            with(vehicleTypeField) {
                value = response.vehicle?.vehicleTypeFormatted
            }
            with(organisationField) {
                value = response.vehicle?.organization
            }
            with(odometerField) {
                value = DistanceFormatter.formatKilometers(
                    response.vehicle?.formattedValue,
                    withSpace = true
                )
            }
            with(lastServiceDateField) {
                value = response.lastServiceDate?.formatDate("dd/MM/yyyy")

            }
            with(distanceSinceServiceField) {
                value = DistanceFormatter.formatKilometers(
                    response.distanceSinceLastService,
                    withSpace = true
                )
            }
            with(nextServiceDateField) {
                value = response.nextServiceDate?.formatDate("dd/MM/yyyy")
                // The colour is reset to null in the else branch because the rows are reused.
                // Without it, a red set by an earlier overdue booking would stay after a reload.
                if (response.isDatePast) {
                    editableColor = R.color.vehicle_control_overdue_color
                } else {
                    editableColor = null
                }
            }
            with(daysToNextServiceField) {
                value = NumberParser.formatInteger(response.daysToService)

                // The colour is reset first, and only a daysToService of 0 or below (e.g. 0 or -3)
                // turns it to the overdue colour. A null value or a value such as 5 keeps the
                // default.
                editableColor = null
                val daysToService = response.daysToService
                if (daysToService != null
                    && daysToService <= 0
                ) {
                    editableColor = R.color.vehicle_control_overdue_color
                }
            }
            with(nextServiceOrdemeterField) {
                value = DistanceFormatter.formatKilometers(response.roundedTotal, withSpace = true)
            }
            with(distanceToNextServiceField) {
                value = DistanceFormatter.formatKilometers(response.distanceToService, withSpace = true)
            }
            with(statusField) {
                value = response.vehicle?.let { it.maintenanceStatusText }
                editableColor = response.vehicle?.let { it.maintenanceStatusColor }
            }
            with(bookingDateField) {
                value = response.startBookingDate?.formatDate("dd/MM/yyyy, HH:mm")
                // isDatePast is read here through the BookingPeriod type, so the extension for
                // that type decides this row's colour.
                editableColor = if ((response as BookingPeriod).isDatePast) {
                    R.color.vehicle_control_overdue_color
                } else {
                    null
                }
            }
        }
        // Runs whether or not a booking was stored, after all row values are written.
        refreshing.clearValue()
    }

    override fun onRefresh() {

    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops a pending fetch from delivering to a cleared ViewModel.
        disposable?.dispose()
    }

    override fun loadExpenses() {}

    fun emitEditDialog() {
        // Sends the vehicle of the last loaded booking, or null if nothing has loaded.
        editDialog.value = ServiceBookInput(vehicleControlVehicle = vehicleMaintenance?.vehicle, null)
    }

    fun emitDetails() {
        // No event is emitted while vehicleId is null.
        vehicleId?.let {
            detailsEvents.value = ServiceReportInput(
                machineId = it,
                null,
            )
        }
    }

    fun emitVehicleId() {
        vehicleId?.let {
            vehicleIdEvents.value = it
        }
    }

    fun loadDetails() {
        // The rows are configured and published before the fetch, so they exist with titles but no
        // values until the response arrives. A second call re-titles the same objects, republishes
        // the list and fetches again.
        configureFields()
        optionChecked.value = "service".normalize()
        // optionItems and navigateBack are cleared to null on each load, and optionChecked is set
        // to the normalized service label.
        optionItems.value = null
        navigateBack.value = null
        loadData.value = true
        vehicleId?.let {
            loadMaintenance(it)
        }
    }


}
