/*
 * Fetches a booking bundle from VehicleApi and turns it into three fixed overview items (booking,
 * service and inspection), published through overviewItems. Each onResume and refresh starts a new
 * load, which first cancels any earlier request, toggles loading around the call and routes
 * failures to errorEvent. Taps from the list come back through dispatchItemAction and become
 * one-shot events, one per visit kind, each carrying a typed payload. The single disposable is the
 * only request state kept, and it is released in onCleared.
 */
package app.vehiclecontrol

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.booking2.BookingBundle
import app.fleet2.BookingStatus
import app.fleet2.ServiceType2
import app.i18n.normalize
import app.machines3.VehicleControlOverviewItem
import app.machines3.VisitType
import app.mapping.maintenanceItems
import app.mapping.maintenanceStatus
import app.mapping.serviceItems
import app.mapping.serviceStatus
import app.mapping.vehicleControlItems
import app.mapping.vehicleControlStatus
import app.util.SingleLiveEvent
import app.vehicle.api.VehicleApi
import com.tortevio.vallevel.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class VehicleControlViewModel : ViewModel(), KoinComponent {

    /**
     * Holds the last bundle received; it stays null until the first successful load.
     */
    private var overview: BookingBundle? = null
    private var disposable: Disposable? = null
    val service: VehicleApi by inject()
    val overviewItems = MutableLiveData<List<VehicleControlOverviewItem>>()
    val loading = MutableLiveData<Boolean>()
    val errorEvent = SingleLiveEvent<Throwable>()
    val bookingEvent = SingleLiveEvent<ServiceType2>()
    val serviceEvent = SingleLiveEvent<BookingStatus>()
    val inspectionEvent = SingleLiveEvent<BookingStatus>()

    private fun buildOverviewItems(): List<VehicleControlOverviewItem> {
        // No rows are built until a bundle has arrived.
        val overview = overview ?: return emptyList()

        val items = ArrayList<VehicleControlOverviewItem>()

        // The order of these additions sets the on-screen row order. Each label and fallback text
        // is a key passed through normalize.
        items.add(
            VehicleControlOverviewItem(
                "booking".normalize(),
                R.drawable.vehicle_control_booking,
                overview.vehicleControlItems,
                "no_open_booking".normalize(),
                overview.vehicleControlStatus,
                VisitType.booking
            )
        )
        items.add(
            VehicleControlOverviewItem(
                "service".normalize(),
                R.drawable.vehicle_control_service,
                overview.serviceItems,
                "no_service_needed".normalize(),
                overview.serviceStatus,
                VisitType.service
            )
        )
        items.add(
            VehicleControlOverviewItem(
                "inspection".normalize(),
                R.drawable.vehicle_control_inspection,
                overview.maintenanceItems,
                "no_inspection_needed".normalize(),
                overview.maintenanceStatus,
                VisitType.inspection
            )
        )

        return items
    }

    private fun loadOverview() {
        // Disposing first cancels a still-running request, so only the newest response publishes.
        disposable?.dispose()
        disposable = service.getVehicle()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.value = true }
            .doFinally { loading.value = false }
            .subscribe(
                Consumer {
                    setOverviewAndPublish(it)
                },
                Consumer {
                    postError(it)
                }
            )
    }

    private fun setOverviewAndPublish(overview: BookingBundle) {
        this.overview = overview
        overviewItems.setValue(buildOverviewItems())
    }

    private fun postError(throwable: Throwable) {
        errorEvent.setValue(throwable)
    }

    /**
     * A null payload, or one of the wrong type, reaches observers as null through the safe cast.
     * Any type other than these three is ignored.
     */
    fun dispatchItemAction(type: VisitType, payload: Any?) {
        when (type) {
            VisitType.service -> serviceEvent.setValue(payload as? BookingStatus)
            VisitType.inspection -> inspectionEvent.setValue(payload as? BookingStatus)
            VisitType.booking -> bookingEvent.setValue(payload as? ServiceType2)
            else -> {}
        }
    }

    fun refresh() {
        loadOverview()
    }

    fun onResume() {
        loadOverview()
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels an in-flight request so no callback writes to LiveData after the view model is
        // cleared.
        disposable?.dispose()
    }
}
