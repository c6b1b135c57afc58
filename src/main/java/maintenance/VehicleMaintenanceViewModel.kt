/*
 * Shows a read-only inspection summary for one vehicle and raises navigation events from it. A
 * caller stores the vehicle id with setVehicleId, then loadData3 builds the fixed list of rows
 * and, when an id is set, fetches the inspection on an IO thread. The result arrives on the main
 * thread, is kept in currentInspection and is copied into the row values and colors. The emit
 * methods later read the stored id or inspection. The one subscription is disposed both when a new
 * load starts and when the view model is cleared.
 */
package maintenance

import androidx.lifecycle.MutableLiveData
import app.booking2.InspectionBooking
import app.format.DistanceFormatter
import app.format.NumberParser
import app.i18n.formatDate
import app.i18n.normalize
import app.inspection.InspectionBookInput
import app.inspection.InspectionReportInput
import app.list.items.ListItemModel
import app.separator.TableSeparatorAdapter
import app.mapping.isExpired
import app.mapping.maintenanceStatusColor
import app.mapping.maintenanceStatusText
import app.mapping.ReportMode
import app.mapping.isDatePast
import app.mapping.resolveStatus
import app.mapping.formattedValue
import app.mapping.nameSummary
import app.util.SingleLiveEvent
import app.vehicle.api.VehicleApi
import com.tortevio.vallevel.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.inject
import tabledetails2.TableDetailsViewModel
import ui.details.DetailsItem

class VehicleMaintenanceViewModel
    : TableDetailsViewModel() {
    private val service by inject<VehicleApi>()

    // Null until setVehicleId is called; while it is null, loadData3 fetches nothing and
    // emitShareEvent and emitVehicleId do nothing.
    private var selectedVehicleId: Int? = null
    // Last inspection received, read by bindInspection and emitDetailEvent; a failed load leaves
    // the previous value in place.
    private var currentInspection: InspectionBooking? = null

    val vehicleLiveData = MutableLiveData<ReportMode>()
    val vehicleIdEvent = SingleLiveEvent<Int>()
    val detailEvent = SingleLiveEvent<InspectionBookInput>()
    val shareEvent = SingleLiveEvent<InspectionReportInput>()

    private val vehicleItem = DetailsItem(null)
    private val driverItem = DetailsItem(null)
    private val odometerItem = DetailsItem(null)

    private val vehicleHeader = TableSeparatorAdapter()

    private val nextInspectionItem = DetailsItem(null)
    private val daysToInspectionItem = DetailsItem(null)

    private val maintenanceHeader = TableSeparatorAdapter()

    private val statusItem = DetailsItem(null)
    private val bookingDateItem = DetailsItem(null)

    override fun loadExpenses() {}

    override fun onRefresh() {
    }

    // Sets only titles and flags, never values, and publishes the rows in display order with a
    // separator before each of the last two groups; bindInspection later fills values on these
    // same instances.
    private fun buildItems() {
        vehicleItem.title = normalize("vehicle")
        vehicleItem.readOnly = true

        driverItem.title = normalize("driver")
        driverItem.readOnly = true

        odometerItem.title = normalize("machine_odometer")
        odometerItem.readOnly = true

        nextInspectionItem.title = normalize("next_inspection")
        nextInspectionItem.readOnly = true
        nextInspectionItem.useHint = true

        daysToInspectionItem.title = normalize("maintenance_days_to_next_inspection")
        daysToInspectionItem.readOnly = true
        daysToInspectionItem.useHint = true

        statusItem.title = normalize("status")
        statusItem.readOnly = true

        bookingDateItem.title = normalize("maintenance_booking_date")
        bookingDateItem.useHint = true
        bookingDateItem.readOnly = true

        val items = listOf(
            vehicleItem,
            driverItem,
            odometerItem,
            vehicleHeader,
            nextInspectionItem,
            daysToInspectionItem,
            maintenanceHeader,
            statusItem,
            bookingDateItem,
        )

        errorEvents.value = items
    }

    // Holds the single in-flight request; each loadInspection call replaces it.
    private var inspectionSubscription: Disposable? = null

    private fun loadInspection(vehicleId: Int) {
        // Disposing the earlier request first stops its late response from overwriting the rows of
        // a newer load.
        inspectionSubscription?.dispose()
        inspectionSubscription =
            service
                .getDriverDetail(vehicleId)
                .subscribeOn(Schedulers.io()) // bakgrund
                .observeOn(AndroidSchedulers.mainThread()) // UI
                .doOnSubscribe {
                    // onStart stays true from subscription until the request ends, since doFinally
                    // runs on success, on error and on disposal.
                    onStart.value = true
                }.doFinally {
                    onStart.value = false
                }.subscribe(
                    { inspection ->
                        setInspection(inspection)
                    },
                    { error ->
                        postError(error)
                    },
                )
    }

    private fun postError(throwable: Throwable) {
        // The throwable itself is posted; the rows and currentInspection keep their previous
        // contents.
        emptyVisible.value = throwable
    }

    private fun setInspection(inspection: InspectionBooking) {
        // Stored before binding because bindInspection reads the field rather than taking a
        // parameter.
        currentInspection = inspection
        bindInspection()
        vehicleLiveData.value = inspection.resolveStatus()
    }

    private fun bindInspection() {
        val inspection = currentInspection
        if (inspection != null) {
            val vehicle = inspection.vehicle

            vehicleItem.value = vehicle?.nameSummary

            driverItem.value = inspection.vehicle?.driverName

            // Null vehicle data is passed straight to the formatter, so the odometer text depends
            // on how it handles null.
            odometerItem.value = DistanceFormatter.formatKilometers(
                vehicle?.formattedValue,
                withSpace = true,
            )

            nextInspectionItem.value = inspection.nextInspectionDate?.let { date ->
                date.formatDate("dd/MM/yyyy")
            }
            if (inspection.isExpired()) {
                // Each color is either set or reset to null, so a row colored by an earlier bind
                // loses the color once the inspection is no longer expired.
                nextInspectionItem.editableColor =
                    R.color.vehicle_control_overdue_color
            } else {
                nextInspectionItem.editableColor = null
            }

            daysToInspectionItem.value =
                NumberParser.formatInteger(inspection.daysToInspection)
            // Reset first so an earlier overdue color is cleared; a count of 0 or -3 applies the
            // overdue color below, while 5 or a null count leaves no color.
            daysToInspectionItem.editableColor = null

            inspection.daysToInspection?.let { days ->
                if (days <= 0) {
                    daysToInspectionItem.editableColor =
                        R.color.vehicle_control_overdue_color
                }
            }

            statusItem.value =
                vehicle?.maintenanceStatusText
            statusItem.editableColor =
                vehicle?.maintenanceStatusColor

            bookingDateItem.value = inspection.startBookingDate?.let { date ->
                date.formatDate("dd/MM/yyyy, HH:mm")
            }
            if (inspection.isDatePast) {
                bookingDateItem.editableColor =
                    R.color.vehicle_control_overdue_color
            } else {
                bookingDateItem.editableColor = null
            }
        }

        // Runs even when no inspection is stored, so it also fires after an empty bind.
        refreshing.clearValue()
    }

    override fun onCleared() {
        super.onCleared()
        inspectionSubscription?.dispose()
    }

    fun emitDetailEvent() {
        // Sends the vehicle of the current inspection, or null when nothing has loaded yet.
        detailEvent.value =
            InspectionBookInput(currentInspection?.vehicle, null)
    }

    fun emitShareEvent() {
        selectedVehicleId?.let { shareEvent.value = InspectionReportInput(it) }
    }

    fun emitVehicleId() {
        selectedVehicleId?.let { vehicleIdEvent.value = it }
    }

    fun setVehicleId(vehicleId: Int?) {
        selectedVehicleId = vehicleId
    }

    // buildItems runs first so the rows are titled and published before loadInspection's result
    // fills them; with no stored id the rows keep only their titles.
    fun loadData3() {
        buildItems()
        optionChecked.value = normalize("inspection")
        optionItems.value = null
        navigateBack.value = null

        // starta laddning
        loadData.value = true

        selectedVehicleId?.let {
            loadInspection(it)
        }
    }
}
