package app.vehiclecontrol

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.booking2.BookingBundle
import app.fleet2.BookingStatus
import app.fleet2.ServiceType2
import app.i18n.normalize
import app.machines3.VehicleControlOverviewItem
import app.machines3.VisitType
import app.mapping.VehicleControlMapper
import app.util.SingleLiveEvent
import app.vehicle.api.VehicleApi
import com.tortevio.vallevel.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import qz.b_2
import sz.e_2

/**
 * Loads the booking bundle, turns it into three fixed overview rows, and turns taps into one-shot
 * events.
 */
class VehicleControlViewModel : ViewModel(), KoinComponent {

    private var overview: BookingBundle? = null
    private var disposable: b_2? = null
    val service: VehicleApi by inject()
    val overviewItems = MutableLiveData<List<VehicleControlOverviewItem>>()
    val loading = MutableLiveData<Boolean>()
    val errorEvent = SingleLiveEvent<Throwable>()
    val bookingEvent = SingleLiveEvent<ServiceType2>()
    val serviceEvent = SingleLiveEvent<BookingStatus>()
    val inspectionEvent = SingleLiveEvent<BookingStatus>()

    private fun buildOverviewItems(): List<VehicleControlOverviewItem> {
        // Until the first successful load there is no bundle, so no rows are produced.
        val overview = overview ?: return emptyList()

        // Rows are always booking, service, inspection, in that order. Each carries its VisitType
        // for tap dispatch.
        val items = ArrayList<VehicleControlOverviewItem>()

        items.add(
            VehicleControlOverviewItem(
                "booking".normalize(),
                R.drawable.vehicle_control_booking,
                VehicleControlMapper.vehicleControlItems(overview),
                "no_open_booking".normalize(),
                VehicleControlMapper.vehicleControlStatus(overview),
                VisitType.booking
            )
        )
        items.add(
            VehicleControlOverviewItem(
                "service".normalize(),
                R.drawable.vehicle_control_service,
                VehicleControlMapper.serviceItems(overview),
                "no_service_needed".normalize(),
                VehicleControlMapper.serviceStatus(overview),
                VisitType.service
            )
        )
        items.add(
            VehicleControlOverviewItem(
                "inspection".normalize(),
                R.drawable.vehicle_control_inspection,
                VehicleControlMapper.maintenanceItems(overview),
                "no_inspection_needed".normalize(),
                VehicleControlMapper.maintenanceStatus(overview),
                VisitType.inspection
            )
        )

        return items
    }

    private fun loadOverview() {
        // A request still running is disposed before a new one starts, so refresh and onResume
        // never leave two loads competing to publish.
        disposable?.dispose()
        disposable = service.vehicle
            .K(g00.a_2.b())
            .B(pz.a_2.a())
            .n { loading.n(true) }
            .o { loading.n(false) }
            .H(
                e_2 {
                    setOverviewAndPublish(it)
                },
                e_2 {
                    postError(it)
                }
            )
    }

    private fun setOverviewAndPublish(overview: BookingBundle) {
        // The field is stored first because buildOverviewItems reads it, not the parameter.
        this.overview = overview
        overviewItems.n(buildOverviewItems())
    }

    private fun postError(throwable: Throwable) {
        errorEvent.n(throwable)
    }

    /**
     * Payloads are cast with as?, so a row tap or a payload of another type emits null.
     */
    fun dispatchItemAction(type: VisitType, payload: Any?) {
        when (type) {
            VisitType.service -> serviceEvent.n(payload as? BookingStatus)
            VisitType.inspection -> inspectionEvent.n(payload as? BookingStatus)
            VisitType.booking -> bookingEvent.n(payload as? ServiceType2)
        }
    }

    fun refresh() {
        loadOverview()
    }

    /**
     * Reloads every time the screen resumes, including the first time.
     */
    fun onResume() {
        loadOverview()
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the running request so its callbacks do not outlive the ViewModel.
        disposable?.dispose()
    }
}
